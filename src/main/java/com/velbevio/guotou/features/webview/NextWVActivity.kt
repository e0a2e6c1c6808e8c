/*
 * Hosts a secondary web page, whose address arrives through ARouter injection, inside a JS-bridge
 * WebView with a native toolbar, a loading image and an error layout. initView wires the toolbar
 * clicks and calls initWebView, which configures settings and page callbacks, then
 * registerJSHandler, which registers every native handler the page may call and only then loads
 * mainUrl. Page callbacks toggle the loading image, loading dialog and error layout. Handler calls
 * mutate shared fields such as mShowCreate and backActionForbid, which the toolbar click and key
 * handling read later. Native-to-page calls go the other way in onResume and onActivityResult.
 */
package com.velbevio.guotou.features.webview

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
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
import com.velbevio.guotou.common.bean.ShowCreateBean
import com.velbevio.guotou.features.scan.CaptureActivity
import com.velbevio.guotou.features.webview.contract.WebViewContract
import com.velbevio.guotou.features.webview.presenter.WebViewPresenter
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement
import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven
import com.velbevio.weinicaishuicommonbusiness.common.even.ReLoadEven
import com.velbevio.weinicaishuicommonbusiness.common.utils.CommonUtil
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.RequestCallback
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

class NextWVActivity : HeGeBaseActivity<WebViewContract.View, WebViewPresenter>(), WebViewContract.View {

    /**
     * 打开下级界面 传递过来的页面地址
     */
    @Autowired(name = "extra:url")
    @JvmField
    var mainUrl: String? = null

    /**
     * Built once per activity instance with this activity as its context, and installed as the
     * WebChromeClient in initWebView.
     */
    private val mOpenFileWebChromeClient = OpenCameraAndFileWebChrome(this)

    override fun createPresenter(): WebViewPresenter {
        return WebViewPresenter()
    }

    /**
     * Assigned only by the HG_AppIsShowCreateBill handler; the subtitle click reads it, so the
     * subtitle must not be clickable before that handler has run.
     */
    internal lateinit var mShowCreate: ShowCreateBean
    internal lateinit var mToolBar: Toolbar

    internal lateinit var mTvTitle: TextView
    internal lateinit var mTvSubTitle: TextView
    /**
     * Lets onResume skip the first resume, which follows creation, so the page refresh is sent
     * only when returning to this screen.
     */
    private var firstIn = true

    override fun initVariable() {
        // Fills mainUrl from the "extra:url" extra; this has to run before initView, because
        // registerJSHandler ends by loading mainUrl.
        ARouter.getInstance().inject(this)
    }

    override fun initView() {
        mToolBar = findViewById(R.id.common_toolbar)
        mTvTitle = findViewById(R.id.toolbar_title_tv)
        mTvSubTitle = findViewById(R.id.toolbar_subtitle_tv)
        mToolBar.setNavigationOnClickListener { finish() }
        // throttleFirst keeps the first tap and drops further taps for one second, so a double tap
        // opens a single new page for mShowCreate.url.
        RxView.clicks(mTvSubTitle)
            .throttleFirst(1, TimeUnit.SECONDS)
            .doOnNext {
                //单点
                ARouter.getInstance().build("/app/nextWebView").withString("extra:url", mShowCreate.url).navigation()
            }
            .doOnError { e -> LogUtil.d(TAG, e.message + " 跳转失败") }
            .subscribe({}, {})
        // The reload button belongs to the error layout; reloading triggers onPageStarted again,
        // and onPageFinished hides the layout if the load succeeds.
        RxView.clicks(findViewById<View>(R.id.tv_reload)).throttleFirst(1, TimeUnit.SECONDS)
            .doOnNext {
                mWebView.reload()
            }
            .subscribe({}, {})
        initWebView()
    }

    lateinit var mWebView: BridgeWebView
    internal lateinit var noConnectLayout: RelativeLayout
    internal lateinit var firstLoadingView: ImageView
    private fun initWebView() {
        mWebView = findViewById(R.id.webview)
        noConnectLayout = findViewById(R.id.rl_error)
        firstLoadingView = findViewById(R.id.first_loading_iv)
        mWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true //开启本地DOM存储
        // 1024 * 1024 * 8 gives 8,388,608 bytes, an 8 MB cap for the application cache.
        mWebView.settings.setAppCacheMaxSize(1024 * 1024 * 8)
        val appCachePath = applicationContext.cacheDir.absolutePath
        // Context.getDir creates the folder if needed, with the platform adding an "app_" prefix
        // to its name, and it is private to this app.
        val dir = mWebView.context.getDir("database", Context.MODE_PRIVATE)
        val databasePath = dir.path
        mWebView.settings.databasePath = databasePath//设置路径
        mWebView.settings.setAppCachePath(appCachePath)
        mWebView.settings.allowFileAccess = true
        mWebView.settings.allowContentAccess = true
        mWebView.settings.saveFormData = false//不保存表单数据
        mWebView.settings.useWideViewPort = true//将图片调整到适合webview的大小
        mWebView.settings.setLoadWithOverviewMode(true)// 缩放至屏幕的大小
        mWebView.settings.setAppCacheEnabled(true) //设置webview是够使用缓存
        mWebView.settings.setAppCacheEnabled(true)
        mWebView.setDefaultHandler(DefaultHandler())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //https页面不加载http脚本和框架
            mWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // The presenter derives the new user agent from the WebView's default one, so the result
        // depends on the device's stock string.
        val oldUA = mWebView.settings.userAgentString
        val newUA = presenter.getUserAgentString(oldUA)
        mWebView.settings.userAgentString = newUA
        mWebView.webChromeClient = mOpenFileWebChromeClient

        // BridgeWebViewClient is subclassed rather than replaced, and each override calls super
        // first, so the bridge keeps handling its own message URLs.
        mWebView.webViewClient = object : BridgeWebViewClient(mWebView) {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtil.d(TAG, "WebViewActivity shouldOverrideUrlLoading url:$url")
                //拨号链接使用intent调用系统拨号界面
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // On the first load the full-screen loading image is still visible, so the dialog
                // appears only for later loads, after onPageFinished or onReceivedError has hidden
                // the image.
                if (firstLoadingView.visibility == View.GONE) {
                    showLoadingDialog()
                }
                // Without a network the WebView stays as the error callback left it, so the error
                // layout remains in front.
                if (NetworkUtil.isNetworkAvaiable(this@NextWVActivity)) {
                    mWebView.visibility = View.VISIBLE
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // The toolbar title follows the document title after each load; HG_AppChangeTitle
                // can overwrite it afterwards.
                mTvTitle.text = view.title
                firstLoadingView.visibility = View.GONE
                noConnectLayout.visibility = View.GONE
                dissmissLoadingDialog()
                // Runs after every finished load, including reloads.
                presenter.callBackToken()
            }

            // Hides the WebView and shows the error layout; onPageStarted makes the WebView
            // visible again only if a network is available.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                firstLoadingView.visibility = View.GONE
                dissmissLoadingDialog()
                noConnectLayout.visibility = View.VISIBLE
                mWebView.visibility = View.GONE
            }
        }
        registerJSHandler()
    }

    /**
     * 注册 JS Call Native h5页面注册
     */
    private fun registerJSHandler() {
        //测试接口
        mWebView.registerHandler("AppGetInfo") { data, function -> function.onCallBack(JSActionBean.createDefaultJSActionBean("测试成功").toJson()) }
        //打开下级界面
        mWebView.registerHandler("HG_AppHomeOpenNewView") { data, function ->
            LogUtil.d("HG_AppHomeOpenNewView", "打开下级界面")
            // jsHandle parses the JSON payload into JumpNextBean and calls onSuccess with it; no
            // reply is sent through function.
            CommonUtil.jsHandle(data, JumpNextBean::class.java, object : JSActionBean.JSResponse<JumpNextBean>() {
                override fun onSuccess(nextBean: JumpNextBean) {
                    LogUtil.d(TAG, "下级界面地址 " + nextBean.url)
                    // itemType picks the destination: the invoice folder with a stored URL, native
                    // image preview, or by default another instance of this activity for
                    // nextBean.url.
                    when (nextBean.itemType) {
                        HegeConstData.OpenType.INVOICE_FOLDER -> ARouter.getInstance().build("/invoice/invoiceFolder").withString("extra:url", SPUtils.getInstance().getString("bill_pack_index_url")).navigation()
                        HegeConstData.OpenType.IMG_LIST -> {
                            //图片列表预览
                            val selectIndex = nextBean.index
                            val imageList = ArrayList<ImageEven>()
                            // urlList is asserted non-null. Each entry is prefixed with the stored
                            // domain and a slash, so a domain "d" and an entry "a.jpg" give
                            // "d/a.jpg".
                            nextBean.urlList!!.forEach {
                                val misDomainApp = SPUtils.getInstance().getString("misDomainApp")
                                val imageUrl = "$misDomainApp/$it"
                                val even = ImageEven()
                                even.imagePath = imageUrl
                                imageList.add(even)
                            }
                            // selectIndex is passed unchanged as the preview's starting position.
                            ARouter.getInstance().build("/invoice/imagePreview").withParcelableArrayList("extra:image_list", imageList).withInt("extra:select_position", selectIndex).navigation()
                        }
                        else -> ARouter.getInstance().build("/app/nextWebView").withString("extra:url", nextBean.url).navigation()
                    }
                }
            })
        }

        mWebView.registerHandler("HG_AppIsShowCreateBill") { data, _ ->
            //是否显示新建单据入口
            CommonUtil.jsHandle(data, ShowCreateBean::class.java, object : JSActionBean.JSResponse<ShowCreateBean>() {
                override fun onSuccess(showCreate: ShowCreateBean) {
                    mShowCreate = showCreate
                    // Only the string "1" shows the subtitle; any other value leaves the
                    // visibility as it was, and does not hide it.
                    if ("1" == showCreate.isShow) {
                        mTvSubTitle.visibility = View.VISIBLE
                    }
                }
            })
        }

        // Parsing and any reply to the page are left entirely to the presenter, which receives the
        // callback function.
        mWebView.registerHandler("HG_AppShowBillImage") { data, function ->
            presenter.handleAppShowBillImage(data, function)
        }

        //展示预审结果
        mWebView.registerHandler("HG_AppShowPrepareResult") { data, function ->
            LogUtil.d("HG_AppShowPrepareResult", "查看预审结果")
            presenter.handleAppShowPrepareResult(data, function)
        }

        //上传影像
        mWebView.registerHandler("HG_AppBillUpImage") { data, function ->
            LogUtil.d(TAG, "HG_AppBillUpImage 上传影像 $data")
            // The payload is parsed as a Reimbursement and opened in the edit screen with update
            // type 1.
            CommonUtil.jsHandle(data, Reimbursement::class.java, object : JSActionBean.JSResponse<Reimbursement>() {
                override fun onSuccess(dataJson: Reimbursement) {
                    //打开旧的单据编辑页上传影像
                    ARouter.getInstance().build("/expense/oldExpenseAccountEdtail").withInt("extra:update_type", 1).withParcelable("extra:reimbursement_item", dataJson).navigation()
                }
            })
        }

        //预览PDF
        mWebView.registerHandler("HG_AppShowPDF") { _, _ -> }

        //预览PDF，只记录日志
        mWebView.registerHandler("HG_AppShowPDF") { data, function ->
            LogUtil.d(TAG, "HG_AppShowPDF $data")
        }

        //注销登录
        mWebView.registerHandler("MS_AppLogout") { data, function ->
            LogUtil.d("data", data)
            // The raw payload and callback are passed to the application object, which owns the
            // logout flow.
            BaseCommonApp.getInstance().logout(data, function)
        }

        //状态发生变化，需要重新加载单据状态列表信息
        mWebView.registerHandler("HG_AppSubmitBill") { data, function -> EventBus.getDefault().post(ReLoadEven()) }

        //修改页面标题
        mWebView.registerHandler("HG_AppChangeTitle") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { jsonObject ->
                val title = jsonObject.optString("title")
                // optString returns an empty string when "title" is absent, which clears the
                // toolbar title.
                mTvTitle.text = title
            }, null)
        }

        //是否显示返回箭头
        mWebView.registerHandler("HG_AppGoBackIfShow") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { jsonObject ->
                val isShow = jsonObject.optInt("isShow")
                // Only isShow equal to 1 shows the back arrow; a missing key reads as 0 and
                // removes it.
                if (isShow == 1) {
                    mToolBar.setNavigationIcon(R.mipmap.btn_back)
                } else {
                    mToolBar.navigationIcon = null
                }
            }, null)
        }

        //获取返回的禁止状态
        mWebView.registerHandler("HG_AppGestureIfForbid") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { jsonObject -> backActionForbid = jsonObject.optInt("isForbid") }, null)
        }

        //是否显示标题栏
        mWebView.registerHandler("HG_AppHeaderIfShow") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { jsonObject ->
                //是否显示标题
                if (jsonObject.optInt("isShow") == 1) {
                    // Only isShow equal to 1 shows the toolbar; any other or missing value hides
                    // it.
                    mToolBar.visibility = View.VISIBLE
                } else {
                    mToolBar.visibility = View.GONE
                }
            }, Consumer<Throwable> {})
        }
        //关闭当前页面
        mWebView.registerHandler("HG_AppCloseWindow") { data, function ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> { finish() }, Consumer<Throwable> {})
        }
        //打开扫码界面
        mWebView.registerHandler("HG_AppOpenQRScan") { data, _ ->
            CommonUtil.jsHandle(data, Consumer<JSONObject> {
                // PermissionX asks for the camera at scan time; if it is refused, only a toast is
                // shown and the page gets no reply.
                PermissionX.init(this).permissions(Manifest.permission.CAMERA)
                    .request(object : RequestCallback {
                        override fun onResult(allGranted: Boolean, grantedList: MutableList<String>, deniedList: MutableList<String>) {
                            if (!allGranted){
                                ToastUtils.showShort("请打开相机权限")
                                return
                            }
                            // The scan result returns through onActivityResult under request code
                            // SCAN_CODE_RESULT.
                            startActivityForResult<CaptureActivity>(SCAN_CODE_RESULT)
                        }
                    })
            }, Consumer<Throwable> { })
        }
        //页面加载
        mWebView.loadUrl(mainUrl)
    }


    /**
     * 1 allows the back key; the page sets 0 to block it.
     */
    internal var backActionForbid = 1
    /**
     * Consuming back here, when backActionForbid is 0, keeps the event from reaching onKeyDown, so
     * the activity stays open.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        //0 禁止返回 其他的允许
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && backActionForbid == 0) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onResume() {
        super.onResume()
        // Asks the page to refresh its data every time the user returns to this screen, without
        // reloading the page.
        if (!firstIn) {
            mWebView.callHandler("HG_AppFrefreshWebView", JSActionBean.createDefaultJsonObject().toString()) { data -> Log.d(TAG, "onResume: " + data) }
        }else{
            firstIn = false
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful scans are forwarded; a cancelled scan sends nothing to the page.
        if (resultCode == Activity.RESULT_OK && requestCode == SCAN_CODE_RESULT) {
            val jsonObject = JSActionBean.createDefaultJsonObjectWithData()
            // If the intent or its "result" extra is null, org.json's put removes the key, so the
            // page gets a data object without result.
            jsonObject.getJSONObject("data").put("result", data?.getStringExtra("result"))
            // The page's reply is ignored.
            mWebView.callHandler("HG_AppQRScanResult", jsonObject.toString(), CallBackFunction { return@CallBackFunction })
        }
    }

    /**
     * Delivered on the main thread because reload touches the WebView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventBusReload(reLoadEven: ReLoadEven) {
        LogUtil.d(TAG, "刷新报销单列表")
        mWebView.reload()
    }

    /**
     * When back is not blocked, it closes this screen instead of going back in the WebView's
     * history.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroyed after super.onDestroy, so the WebView's resources are released once the
        // activity itself is torn down.
        mWebView.destroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_business_next_webview
    }

    override fun initData() {

    }

    override fun isHideStatusBar(): Boolean {
        return false
    }

    override fun isBindEventBus(): Boolean {
        return true
    }

    companion object {
        const val SCAN_CODE_RESULT = 0x01
    }
}
