/*
 * Empty MVP roles that bind MainActivity and MainPresenter through the Mosby base interfaces.
 */
package com.velbevio.guotou.features.main.contract

import com.cydavio.library.mvp.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface MainContract {

    interface View : BaseMvpView{

    }

    interface Model{

    }

    interface Presenter : MvpPresenter<View>{

    }
}
