/*
 * Serves the web screens by combining its own JS-bridge work with a MainPresenter it holds.
 * attachView and detachView forward the same view to that inner presenter, and getHomeInfo is
 * passed straight to it. The other methods either call a handler in the page's BridgeWebView,
 * route to another screen through ARouter and answer the page, or fetch the unread count and set
 * the launcher badge.
 */
package com.velbevio.guotou.features.webview.presenter

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.cydavio.library.mvp.RxNullPresenter
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.velbevio.guotou.R
import com.velbevio.guotou.common.request.GuotouApi
import com.velbevio.guotou.features.main.presenter.MainPresenter
import com.velbevio.guotou.features.webview.contract.WebViewContract
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement
import com.velbevio.weinicaishuicommonbusiness.common.utils.CommonUtil
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Shared by WebViewActivity and NextWVActivity; the page lives in the view's R.id.webview.
 */
class WebViewPresenter : RxNullPresenter<WebViewContract.View>(), WebViewContract.Presenter {

    /**
     * Held by composition; it only has a view between the forwarded attachView and detachView
     * calls below, so its requests must come after attachView.
     */
    private val homePresenter = MainPresenter()

    override fun attachView(view: WebViewContract.View) {
        super.attachView(view)
        homePresenter.attachView(view)
    }

    override fun detachView() {
        super.detachView()
        homePresenter.detachView()
    }

    override fun getUserAgentString(oldUserAgent: String?): String {
        // Appends the app marker to the WebView's agent, e.g. "<old agent> Velbevio-MS/<app
        // version name>"; a null old agent is written as the text null.
        return "$oldUserAgent Velbevio-MS/" + AppUtils.getAppVersionName()
    }

    /**
     * Hands the stored token to the page's HG_AppCallBackToken handler as data.token.
     */
    override fun callBackToken() {
        // Only a view that is an Activity holding R.id.webview gets the token; with no view or no
        // web view the call does nothing.
        val webView = (view as? Activity)?.findViewById<BridgeWebView>(R.id.webview) ?: return
        val jsonObject = JSActionBean.createDefaultJsonObjectWithData()
        // The default object already holds a "data" object, which receives the token read from
        // SPUtils under "token".
        jsonObject.getJSONObject("data").put("token", SPUtils.getInstance().getString("token"))
        // A null callback means the page's reply, if any, is ignored.
        webView.callHandler("HG_AppCallBackToken", jsonObject.toString(), null)
    }

    override fun getHomeInfo() {
        homePresenter.getHomeInfo()
    }

    /**
     * The todo count is shown as the launcher badge; 0 clears it.
     */
    override fun getMessageCount() {
        // Failures go to the empty error consumer, so the badge simply keeps its last count.
        addDisposable(GuotouApi.unReadCount().subscribe({ ShortcutBadger.applyCount(Utils.getApp(), it.count) }, { }))
    }

    /**
     * Opens the bill's details (with its images) for the reimbursement the page sends.
     */
    override fun handleAppShowBillImage(data: String?, function: CallBackFunction?) {
        CommonUtil.jsHandle(data, Reimbursement::class.java, object : JSActionBean.JSResponse<Reimbursement>() {
            override fun onSuccess(reimbursement: Reimbursement) {
                // Passes the whole parsed Reimbursement as a parcelable, so the detail screen must
                // read "extra:reimbursement_item" with the same type.
                ARouter.getInstance().build("/expense/expenseDetail")
                        .withParcelable("extra:reimbursement_item", reimbursement)
                        .navigation()
                // Answers the page with the default action bean and empty data only after
                // navigation starts; a null callback skips the answer.
                function?.onCallBack(JSActionBean.createDefaultJSActionBean("").toJson())
            }
        })
    }

    /**
     * Opens the pre-audit result of the reimbursement whose id the page sends.
     */
    override fun handleAppShowPrepareResult(data: String?, function: CallBackFunction?) {
        CommonUtil.jsHandle(data, Reimbursement::class.java, object : JSActionBean.JSResponse<Reimbursement>() {
            override fun onSuccess(reimbursement: Reimbursement) {
                ARouter.getInstance().build("/app/HeGeReviewActivity")
                        .withString("extra:idididi", reimbursement.id)
                        .navigation()
                function?.onCallBack(JSActionBean.createDefaultJSActionBean("").toJson())
            }
        })
    }
}
