/*
 * Hosts a JavaScript-bridge WebView that loads a start URL read from SharedPreferences, turns
 * named calls from the page into native screen navigation, and swaps to an error layout when a
 * page fails to load. initView finds the views, wires the reload button and calls initWebView,
 * which sets up the settings, the user agent and a client with dial, loading and error hooks, then
 * calls registerJSHandler, which registers every handler before it loads the page. The presenter
 * supplies the user agent, the token callback after each finished page and the initial data.
 * mCurrentErrorPage links the error hook to the reload button, and firstIn decides whether
 * onResume asks the page to refresh.
 */
package com.velbevio.guotou.features.webview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.cydavio.library.utils.NetworkUtil
import com.cydavio.library.utils.log.LogUtil
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.jakewharton.rxbinding2.view.RxView
import com.velbevio.guotou.R
import com.velbevio.guotou.common.HeGeBaseActivity
import com.velbevio.guotou.common.HegeConstData
import com.velbevio.guotou.common.OpenCameraAndFileWebChrome
import com.velbevio.guotou.common.bean.JumpNextBean
import com.velbevio.guotou.features.webview.contract.WebViewContract
import com.velbevio.guotou.features.webview.presenter.WebViewPresenter
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven
import com.velbevio.weinicaishuicommonbusiness.common.even.ReLoadEven
import com.velbevio.weinicaishuicommonbusiness.common.utils.CommonUtil

import java.util.concurrent.TimeUnit

import me.leolin.shortcutbadger.ShortcutBadger

import org.greenrobot.eventbus.EventBus

class WebViewActivity : HeGeBaseActivity<WebViewContract.View, WebViewPresenter>(), WebViewContract.View {

    /**
     * Assigned in initView; every later use dereferences it with !!, so any method that touches it
     * assumes initView has already run.
     */
    internal var mWebView: BridgeWebView? = null
    /**
     * Built with this activity when the field is initialised, and installed as the chrome client
     * in initWebView.
     */
    private val mOpenFileWebChromeClient = OpenCameraAndFileWebChrome(this)
    /**
     * Holds the URL that last failed, written by onReceivedError and loaded again by the reload
     * button; it stays null until a first error.
     */
    private var mCurrentErrorPage: String? = null
    /**
     * The first onResume only flips this to false, so each later resume, such as returning from a
     * screen opened through the bridge, asks the page to refresh.
     */
    private var firstIn = true //第一次进入页面，不触发刷新事件
    /**
     * lateinit, so reading it before initView throws UninitializedPropertyAccessException.
     */
    internal lateinit var noConnectLayout: RelativeLayout

    override fun getLayoutId(): Int {
        return R.layout.activity_business_webview
    }

    override fun initVariable() {

    }

    override fun initView() {
        mWebView = findViewById(R.id.webview)
        noConnectLayout = findViewById(R.id.rl_error)
        // throttleFirst keeps only the first tap in each one-second window, so rapid taps start a
        // single reload; the empty error consumer keeps a stream error from being rethrown.
        RxView.clicks(findViewById<View>(R.id.tv_reload))
                .throttleFirst(1, TimeUnit.SECONDS)
                .doOnNext {
                    mWebView!!.loadUrl(mCurrentErrorPage)
                }
                .subscribe({}, {})
        // Must run after mWebView is assigned above, since initWebView dereferences it straight
        // away.
        initWebView()
    }

    private fun initWebView() {
        mWebView!!.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        //设置支持动态页面
        mWebView!!.settings.javaScriptEnabled = true
        //设置可以使用localStorage
        mWebView!!.settings.domStorageEnabled = true
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MiB cache limit.
        mWebView!!.settings.setAppCacheMaxSize(1024 * 1024 * 8)
        val appCachePath = applicationContext.cacheDir.absolutePath
        // getDir creates the private directory if it does not exist yet, so the path is usable
        // before it is set as the database path.
        val databasePath = mWebView!!.context.getDir("database", Context.MODE_PRIVATE).path
        mWebView!!.settings.databasePath = databasePath
        //缓存设置
        mWebView!!.settings.setAppCachePath(appCachePath)
        //设置可以访问文件
        mWebView!!.settings.allowFileAccess = true
        mWebView!!.settings.allowContentAccess = true
        mWebView!!.settings.setSaveFormData(false)
        //设置缩小页面以显示整个页面
        mWebView!!.settings.useWideViewPort = true
        //设置页面适应WebView的大小
        mWebView!!.settings.loadWithOverviewMode = true
        mWebView!!.settings.setAppCacheEnabled(true)
        mWebView!!.settings.setAppCacheEnabled(true)
        mWebView!!.webChromeClient = mOpenFileWebChromeClient
        //未注册名称的 JS 调用交给默认处理器
        mWebView!!.setDefaultHandler(DefaultHandler())
        // mixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView!!.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // The default agent is passed to the presenter, and its result is set before any loadUrl,
        // so the first request already carries it.
        val userAgentString = mWebView!!.settings.userAgentString
        val newUserAgent = presenter.getUserAgentString(userAgentString)
        mWebView!!.settings.userAgentString = newUserAgent

        // BridgeWebViewClient is given the WebView so it can handle bridge traffic; every override
        // calls super to keep that working.
        mWebView!!.webViewClient = object : BridgeWebViewClient(mWebView) {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtil.d(TAG, "WebViewActivity shouldOverrideUrlLoading url:$url")
                // tel: links open the dialer with the number filled in, instead of loading in the
                // WebView; true is returned even when no dialer exists, since the
                // ActivityNotFoundException is only printed.
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                //默认开始会调用
                showLoadingDialog()
                //有网络的时候显示webView
                if (NetworkUtil.isNetworkAvaiable(this@WebViewActivity)) {
                    noConnectLayout.visibility = View.GONE
                    mWebView!!.visibility = View.VISIBLE
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                dissmissLoadingDialog()
                // Runs after every finished page, including the about:blank that onReceivedError
                // loads.
                presenter.callBackToken()
            }

            // Example: a page fails, its URL is stored, about:blank replaces the failed content
            // and the error layout shows; a tap on reload loads the stored URL, and onPageStarted
            // hides the error layout again if the network is back.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                //错误默认隐藏 loading
                dissmissLoadingDialog()
                mCurrentErrorPage = failingUrl
                view.loadUrl("about:blank")
                noConnectLayout.visibility = View.VISIBLE
                mWebView!!.visibility = View.GONE
            }
        }
        // registerJSHandler ends with loadUrl, so every handler is in place before the page can
        // call one.
        registerJSHandler()
    }

    private fun registerJSHandler() {
        val mainUrl = SPUtils.getInstance().getString("hegeMain")
        //测试桥接通道
        mWebView!!.registerHandler("AppGetInfo") { data, function ->
            function.onCallBack(JSActionBean.createDefaultJSActionBean("测试成功").toJson())
        }
        //打开下一个界面
        mWebView!!.registerHandler("HG_AppHomeOpenNewView") { data, function ->
            LogUtil.d("HG_AppHomeOpenNewView", "打开下级界面")
            // onSuccess gets the parsed bean, and itemType picks one of three routes: the invoice
            // folder, an image preview, or another web screen for nextBean.url.
            CommonUtil.jsHandle(data, JumpNextBean::class.java, object : JSActionBean.JSResponse<JumpNextBean>() {
                override fun onSuccess(nextBean: JumpNextBean) {
                    LogUtil.d(TAG, "下级界面地址 ${nextBean.url}")
                    if (nextBean.itemType == HegeConstData.OpenType.INVOICE_FOLDER) {
                        //跳转到我的票据夹
                        ARouter.getInstance()
                                .build("/invoice/invoiceFolder")
                                .withString("extra:url", SPUtils.getInstance().getString("bill_pack_index_url"))
                                .navigation()
                    } else if (nextBean.itemType == HegeConstData.OpenType.IMG_LIST) {
                        //打开图片列表
                        val index = nextBean.index
                        // Each urlList entry gets the stored misDomainApp value and "/" in front,
                        // so entry "a.jpg" with domain D becomes "D/a.jpg"; a null urlList throws
                        // at the !!.
                        val imageEvens = ArrayList<ImageEven>()
                        for (next in nextBean.urlList!!) {
                            val url = SPUtils.getInstance().getString("misDomainApp") + "/" + next
                            val imageEven = ImageEven()
                            imageEven.imagePath = url
                            imageEvens.add(imageEven)
                        }
                        ARouter.getInstance()
                                .build("/invoice/imagePreview")
                                .withParcelableArrayList("extra:image_list", imageEvens)
                                .withInt("extra:select_position", index)
                                .navigation()
                    } else {
                        //打开下级界面
                        ARouter.getInstance()
                                .build("/app/nextWebView")
                                .withString("extra:url", nextBean.url)
                                .navigation()
                    }
                }
            })
        }
        //判断是否展示填报报销单按钮
        mWebView!!.registerHandler("HG_AppIsShowCreateBill") { data, function ->
        }
        //查看报销单详情
        mWebView!!.registerHandler("HG_AppShowBillImage") { data, function ->
            presenter.handleAppShowBillImage(data, function)
        }
        //查看预审结果
        mWebView!!.registerHandler("HG_AppShowPrepareResult") { data, function ->
            LogUtil.d("HG_AppShowPrepareResult", "查看预审结果")
            // Both the data and the callback go to the presenter, so it decides what to send back
            // to the page.
            presenter.handleAppShowPrepareResult(data, function)
        }
        //退出登录
        mWebView!!.registerHandler("MS_AppLogout") { data, function ->
            LogUtil.d("data", data)
            // Logout goes to the application instance together with the bridge callback; the
            // launcher badge count is cleared right after.
            BaseCommonApp.getInstance().logout(data, function)
            ShortcutBadger.removeCount(mContext)
        }
        //重新编辑费用页面
        mWebView!!.registerHandler("HG_AppBillUpImage") { data, function ->
            LogUtil.d(TAG, "HG_AppBillUpImage 上传影像 $data")
            // The parsed Reimbursement is opened in the edit screen with update_type 1.
            CommonUtil.jsHandle(data, Reimbursement::class.java, object : JSActionBean.JSResponse<Reimbursement>() {
                override fun onSuccess(dataJson: Reimbursement) {
                    ARouter.getInstance().build("/expense/oldExpenseAccountEdtail")
                            .withInt("extra:update_type", 1)
                            .withParcelable("extra:reimbursement_item", dataJson)
                            .navigation()
                }
            })
        }
        //提交报销单成功
        mWebView!!.registerHandler("HG_AppSubmitBill") { data, function ->
            EventBus.getDefault().post(ReLoadEven())
        }
        // The start URL loads last, after all handlers are registered.
        mWebView!!.loadUrl(mainUrl)
    }

    override fun initData() {
        // Both presenter requests start once the activity is set up, independently of the page
        // load.
        presenter.getHomeInfo()
        presenter.getMessageCount()
    }

    override fun onResume() {
        super.onResume()
        if (!firstIn) {
            // The page gets a default JSON object; its reply is only logged.
            mWebView!!.callHandler("HG_AppFrefreshWebView", JSActionBean.createDefaultJsonObject().toString(), object : CallBackFunction {
                override fun onCallBack(data: String?) {
                    Log.d(TAG, "onResume: $data")
                }
            })
        } else {
            firstIn = false
        }
    }

    ///
    /// 返回按钮
    ///
    internal var mLastBackTime: Long = 0
    /**
     * Back first steps through the WebView history; with no history, two presses within 1500 ms
     * finish the activity. Example: a press at time t shows the toast and stores t; a second press
     * at t+1000 finishes, while one at t+2000 shows the toast again and stores the new time.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView!!.canGoBack()) {
                mWebView!!.goBack()
            } else {
                //处理退出
                val now = TimeUtils.getNowMills()
                if (now - mLastBackTime < 1500) {
                    finish()
                } else {
                    ToastUtils.showShort("再按一次退出")
                    mLastBackTime = now
                }
            }
            // The back key is consumed in both branches, so super never handles it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun isHideStatusBar(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ?. skips destroy when initView never assigned the WebView.
        mWebView?.destroy()
    }

    override fun createPresenter(): WebViewPresenter {
        // Returns a new presenter on every call.
        return WebViewPresenter()
    }
}
