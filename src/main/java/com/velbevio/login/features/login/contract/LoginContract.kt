/*
 * Defines the login MVP contract: the presenter checks the user, exposes the sites and logs in,
 * while the view is asked to bind a phone or to log in.
 */
package com.velbevio.login.features.login.contract

import com.cydavio.library.mvp.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.velbevio.weinicaishuicommonbusiness.common.bean.SiteBean

/**
 * Description:登陆
 */
interface LoginContract {
    interface Model

    interface View : BaseMvpView {
        fun promptUserBindPhone(sites: List<SiteBean>)
        fun login()
    }

    interface Presenter : MvpPresenter<View> {
        fun queryUserType(name: String, password: String)
        fun getSites(): List<SiteBean>?
        fun login()
    }
}
