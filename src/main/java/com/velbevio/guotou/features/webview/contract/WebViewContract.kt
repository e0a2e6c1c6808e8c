package com.velbevio.guotou.features.webview.contract

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.velbevio.guotou.features.main.contract.MainContract

/**
 * View is a MainContract.View as well, so the home info is loaded through MainPresenter.
 */
interface WebViewContract {

    interface View : MainContract.View {

    }

    interface Presenter : MvpPresenter<View> {
        fun getUserAgentString(oldUserAgent: String?): String
        fun callBackToken()
        fun getHomeInfo()
        fun getMessageCount()
        fun handleAppShowBillImage(data: String?, function: CallBackFunction?)
        fun handleAppShowPrepareResult(data: String?, function: CallBackFunction?)
    }
}
