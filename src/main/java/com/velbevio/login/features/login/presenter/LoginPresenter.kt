/*
 * Drives the login screen: queryUserType checks the credentials, keeps the returned sites and main
 * URL in fields, and, unless the user must first bind a phone, logs into the first site through
 * LoginModel. login() repeats the model login with the kept state, so it needs an earlier check
 * that stored a non-empty site list and a main URL.
 */
package com.velbevio.login.features.login.presenter

import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.cydavio.library.mvp.RxPresenter
import com.cydavio.library.utils.GsonUtil
import com.cydavio.library.utils.HttpUtils
import com.cydavio.library.utils.UrlUtils
import com.velbevio.login.features.login.contract.LoginContract
import com.velbevio.login.features.login.model.LoginModel
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI
import com.velbevio.weinicaishuicommonbusiness.common.bean.CheckUserInfoBean
import com.velbevio.weinicaishuicommonbusiness.common.bean.SiteBean
import io.reactivex.Observable

/**
 * Description:登陆
 */
class LoginPresenter : RxPresenter<LoginContract.View>(), LoginContract.Presenter {
    internal lateinit var name: String
    private var sites: List<SiteBean>? = null
    private val model = LoginModel()
    internal lateinit var password: String
    internal lateinit var mainUrl: String

    override fun getSites(): List<SiteBean>? {
        return sites
    }

    override fun queryUserType(name: String, password: String) {
        this.name = name
        this.password = password
        // If the check's filter drops the response, flatMap never runs and the stream completes
        // without a login; doOnTerminate still dismisses the loading dialog then and on errors.
        addDisposable(
                checkUser(name, password)
                        .flatMap { checkUserInfoBean -> model.login(name, password, checkUserInfoBean.sites[0], mainUrl) }
                        .doOnSubscribe { ifViewAttached { it.showLoadingDialog() } }
                        .doOnTerminate { ifViewAttached { it.dissmissLoadingDialog() } }
                        .subscribe({ }, { HttpUtils.handleError(it) })
        )
    }

    /**
     * Reuses the first site from the last checkUser response. Errors are shown as in queryUserType.
     */
    override fun login() {
        addDisposable(
                model.login(name, password, getSites()!![0], mainUrl)
                        .subscribe({ }, { HttpUtils.handleError(it) })
        )
    }

    fun checkUser(name: String, password: String): Observable<CheckUserInfoBean> {
        // No unionId is sent for the check; for each response the filter first saves the whole
        // response under "allSite" and replaces the sites field, before any test decides whether
        // it passes.
        return VelbevioAPI.checkUser(name, password, null)
                .filter { checkUserInfoBean ->
                    SPUtils.getInstance("LOOK").put("allSite", GsonUtil.toJson(checkUserInfoBean))
                    sites = checkUserInfoBean.sites
                    if (ObjectUtils.isNotEmpty(sites)) {
                        mainUrl = checkUserInfoBean.bigCorpUrl
                        if (ObjectUtils.isNotEmpty(mainUrl)) {
                            SPUtils.getInstance().put("zyj_url", UrlUtils.getDomain(mainUrl))
                        }
                        // 108: the user still has to bind a phone number
                        if (checkUserInfoBean.code == 108) {
                            view.promptUserBindPhone(sites!!)
                            return@filter false
                        }
                        return@filter true
                    } else {
                        return@filter false
                    }
                }
    }
}
