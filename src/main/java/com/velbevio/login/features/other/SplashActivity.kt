/*
 * Runs the app's launch screen: it shows a locally cached background image and a logo, asks for
 * the storage permissions, then after a short delay runs a chain of steps. The chain first checks
 * the stored base URL against server config, then runs the version update check, then goes either
 * to token login or to the login screen. The runnable posted on mHandler drives this order:
 * checkChangeList runs first and hands control to checkAndLogin, which reaches toLogin and, when a
 * token is stored, appTokeLogin. Shared state lives in SPUtils under the keys baseUrl, mapList and
 * token, and in the LOOK preferences. onDestroy cancels the pending runnable and the config
 * subscription.
 */
package com.velbevio.login.features.other

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.cydavio.library.bean.VersionBean
import com.cydavio.library.utils.log.LogUtil
import com.cydavio.library.utils.update.UpdateUtils
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.velbevio.login.R
import com.velbevio.login.common.ChangeBean
import com.velbevio.login.common.CommonApi
import com.velbevio.login.features.login.LoginActivity
import com.velbevio.weinicaishuicommonbusiness.common.api.ApiUrl
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI
import com.velbevio.weinicaishuicommonbusiness.common.base.BaseActivity
import com.velbevio.weinicaishuicommonbusiness.common.bean.Version
import com.velbevio.weinicaishuicommonbusiness.common.callback.DialogCallback
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs
import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil
import com.velbevio.weinicaishuicommonbusiness.common.utils.ScreenUtils
import com.permissionx.guolindev.PermissionX

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.io.File

class SplashActivity : BaseActivity() {

    /**
     * The no-argument Handler binds to the looper of the thread that creates it, so the posted
     * runnable runs on that thread.
     */
    private val mHandler = Handler()
    /**
     * Kept so onDestroy can dispose the config request while it is still running.
     */
    private var mChangeListDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        // The fullscreen flag is set as a side effect of handing back the layout id.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return R.layout.activity_splash
    }

    private val mDaoPrefs = DaoPrefs.getInstance()

    internal lateinit var imgvBg: ImageView
    internal lateinit var logoIv: ImageView

    /**
     * The same Runnable instance must be posted and removed, or removeCallbacks in onDestroy would
     * not match it. checkAndLogin runs only once the config check calls back.
     */
    private val runnable = Runnable { checkChangeList { checkAndLogin() } }

    //根据服务端配置校验本地保存的baseUrl
    @SuppressLint("CheckResult")
    fun checkChangeList(method: () -> Unit) {
        // doOnNext runs before the subscriber's onNext, so the stored baseUrl and mapList are
        // updated before method runs. method runs for each emitted list and once on error. If the
        // source completes without emitting, method is never called.
        mChangeListDisposable = CommonApi.getChangeList()
            .doOnNext(Consumer<List<ChangeBean>> { changeBeans ->

                var startListBean: ChangeBean? = null

                // Only the first bean whose typeKey is APP_START_TYPE_KEY counts. Any later bean
                // with the same key is ignored.
                for (changeBean in changeBeans) {

                    Log.d("typeKey", changeBean.typeKey)
                    Log.d("isEqual", (changeBean.typeKey.equals("APP_START_TYPE_KEY")).toString())
                    if (changeBean.typeKey.equals("APP_START_TYPE_KEY")) {
                        startListBean = changeBean
                        break
                    }
                }

                // If no bean matched, the safe call gives null and the comparison is false, so the
                // else branch resets the URL.
                if (startListBean?.typeValue.equals("1")) {
                    val mapList = startListBean?.configMap
                    Log.d("mapList", GsonUtil.toJson(mapList))
                    var configMap: ChangeBean.ConfigMapBean? = null
                    if (mapList != null) {
                        // The match uses exact string equality. For example, if the stored baseUrl
                        // is A and the list holds A and B, A is kept and the whole list is saved.
                        // If the stored baseUrl is C, it falls back to the default.
                        configMap = mapList.firstOrNull { it.url == SPUtils.getInstance().getString("baseUrl") }
                    }
                    //当前地址不在配置列表中
                    if (configMap == null) {
                        SPUtils.getInstance().put("baseUrl", "https://app.launch-config.example/")
                        SPUtils.getInstance().remove("mapList")
                    } else {
                        // Stores the whole list as JSON, not just the matched entry.
                        SPUtils.getInstance().put("mapList", GsonUtil.toJson(mapList))
                    }
                } else {
                    SPUtils.getInstance().put("baseUrl", "https://app.launch-config.example/")
                    SPUtils.getInstance().remove("mapList")
                }
            })
            .subscribe(Consumer{
                method()
            }, Consumer<Throwable> {
                Log.d("changeBean",it.message)
                // A failed config request gets the same fallback as a missing or disabled config,
                // and it still continues to method.
                SPUtils.getInstance().put("baseUrl", "https://app.launch-config.example/")
                SPUtils.getInstance().remove("mapList")
                method()
            })
    }

    override fun init(savedInstanceState: Bundle?, container: View) {
        //已有任务被带到前台时直接关闭
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT > 0) {
            Log.d("SplashActivity", "首次打开app，按Home键")
            // Returns before any views are bound or any start is posted, so this instance does
            // nothing further.
            finish()
            return
        }

        imgvBg = findViewById(R.id.imgv_bg)
        logoIv = findViewById(R.id.logo_iv)
        val appLoginImgPath = getSharedPreferences("LOOK", Context.MODE_PRIVATE).getString("appLoginImgPath", "")
        // The layout's own background stays unless a non-empty path is stored and that file exists
        // on disk.
        if (appLoginImgPath!!.isNotEmpty() && File(appLoginImgPath).exists()) {
            val bitmap = BitmapFactory.decodeFile(appLoginImgPath)
            val bitmapDrawable = BitmapDrawable(bitmap)
            imgvBg.setImageDrawable(bitmapDrawable)
        }
        // The logo is loaded only when a start logo URL has been saved.
        if(ObjectUtils.isNotEmpty(mDaoPrefs.startLogoUrl)){
            Glide.with(this).load(mDaoPrefs.startLogoUrl).into(logoIv)
        }
        //动态权限申请
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE)
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        // Logging is set up only when both permissions are granted. Either way,
                        // the flow starts DELAY_MILLIS later.
                        LogUtil.configure(this)
                        mHandler.postDelayed(runnable,DELAY_MILLIS.toLong())
                    } else {
                        mHandler.postDelayed(runnable,DELAY_MILLIS.toLong())
                    }
                }
    }

    /**
     * A non-empty token leads to the token login, and this screen stays open until that request
     * finishes. With no token, clazz starts and the splash closes at once.
     */
    private fun toLogin(clazz: Class<out Activity>, apptoken: String, siteid: String?, mainUrl: String?) {
        //APPtoken 不为空
        if (ObjectUtils.isNotEmpty(apptoken)) {
            appTokeLogin(apptoken,siteid,mainUrl)
        } else {
            ActivityUtils.startActivity(clazz)
            finish()
        }
    }

    fun checkAndLogin(){
        val sharedPreferences = getSharedPreferences("LOOK", Context.MODE_PRIVATE)
        // The token comes from SPUtils, while siteID and mainUrl come from the LOOK preferences.
        val apptoken = SPUtils.getInstance().getString("token")
        val siteid = sharedPreferences.getString("siteID","")
        val mainUrl = sharedPreferences.getString("mainUrl","")

        // 检查版本更新
        UpdateUtils.getInstance().checkUpdate(ApiUrl.getVERSION() ,"gt","5", true
                ,Function<String, VersionBean> { jsonData ->

            LogUtil.d(TAG, "检查更新 = $jsonData")
            // The TypeToken keeps the generic Version type so Gson can build the nested info
            // object.
            val response: LzyResponse<Version>? = GsonUtil.parse(jsonData, object :
                    TypeToken<LzyResponse<Version>>() {

            }.type)

            when {
                // A JSON string that parses to null becomes an exception here instead of a bean.
                response == null -> throw NullPointerException()
                response.success -> {
                    val info: Version = response.info

                    val versionBean = VersionBean()
                    versionBean.newVersion = info.lastVersion
                    // For example, if minVersion is 12 and the installed version code is 10, the
                    // update is forced. If both are 10, it is not.
                    versionBean.isForceUpdate = info.minVersion > AppUtils.getAppVersionCode()
                    versionBean.updateUrl = info.updateUrl
                    versionBean.updateLog = info.updateContext
                    versionBean
                }
                else -> {//未获取到版本信息，直接进入
                    // An unsuccessful response goes straight to the next screen, and null is
                    // returned in place of a bean.
                    toLogin(LoginActivity::class.java, apptoken, siteid, mainUrl)
                    null
                }
            }
        }, Consumer {
            // This consumer and the branch above both call toLogin with the values read at the top
            // of this method.
            toLogin(LoginActivity::class.java, apptoken, siteid, mainUrl)
        })
    }

    private fun appTokeLogin(appToken : String? ,siteID : String?,mainURL : String?) {
        val url = ApiUrl.getBaseUrl()
        val params = HttpParams()
        //apptoken登录
        params.put("appToken", SPUtils.getInstance().getString("token"))
        params.put("appType", "5")
        params.put("unionId", siteID)
        params.put("platform", "ANDROID")
        // The screen size is measured from whichever activity is on top at that moment.
        params.put("resolution", ScreenUtils.getScreenWidthAndHeight(ActivityUtils.getTopActivity()))
        params.put("appTypeName", "hege")
        VelbevioAPI.appTokenLogin(this, params, url, object : DialogCallback<LzyResponse<Any>>() {
            override fun onSuccess(responseLogin: Response<LzyResponse<Any>>) {
                //路由跳转到主界面
                ARouter.getInstance().build("/app/main").navigation()
                // The splash closes only after a route has been chosen, whether the login succeeds
                // or fails.
                finish()
            }

            override fun onError(response: Response<LzyResponse<Any>>) {
                super.onError(response)
                val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending start and a running config request, so neither goes on after the activity
        // is gone.
        mHandler.removeCallbacks(runnable)
        mChangeListDisposable?.dispose()
    }

    companion object {
        var jumpClazz: Class<*>? = null
        /**
         * The wait is in milliseconds, so the config check starts one second after the permission
         * result.
         */
        private var DELAY_MILLIS = 1000
    }
}
