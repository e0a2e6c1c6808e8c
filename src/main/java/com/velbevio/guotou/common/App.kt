/*
 * Sets up the app's shared services at startup. onCreate first registers route groups gathered
 * from five generated root classes, then hands control to BaseCommonApp. The overridden hooks fill
 * in the rest. init publishes the instance and sets up location, push, crash reporting, an indexed
 * default EventBus and a debug tool whose web door opens pages through the router. initOkGo builds
 * the shared HTTP client, and initUrl loads VelbevioConfig with base URLs and GuotouApiImpl as the
 * API delegate.
 */
package com.velbevio.guotou.common

import android.content.Context

import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.didichuxing.doraemonkit.DoraemonKit
import com.didichuxing.doraemonkit.kit.webdoor.WebDoorManager
import com.igexin.sdk.PushManager
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.DBCookieStore
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.velbevio.expenseaccount.MyExpenseAccountLibIndex
import com.velbevio.guotou.MyAppLibIndex
import com.velbevio.guotou.common.getui.DemoIntentService
import com.velbevio.guotou.common.getui.DemoPushService
import com.velbevio.invoicefolder.MyInvoiceFolderLibIndex
import com.velbevio.weinicaishuicommonbusiness.BaseCommonApp
import com.velbevio.weinicaishuicommonbusiness.MyCommonEventBusLibIndex
import com.velbevio.weinicaishuicommonbusiness.common.config.VelbevioConfig
import com.tencent.bugly.crashreport.CrashReport

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Root$$app`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$arouterapi`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$expenseAccount`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$invoiceFolder`
import com.alibaba.android.arouter.routes.`ARouter$$Root$$login`

import java.util.concurrent.TimeUnit
import java.util.logging.Level

import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus

class App : BaseCommonApp() {
    companion object {
        /**
         * Null until init assigns it, and only App can set it, so callers must handle null.
         */
        var instance: App? = null
            private set
    }

    override fun onCreate() {
        // ARouter.init (in super.onCreate) finds the route classes only by scanning dex files, so
        // every module's route groups are registered before it, arouter-api's own services first.
        val groups = LinkedHashMap<String, Class<out IRouteGroup>>()
        // A LinkedHashMap keeps group names in the order the roots add them; if two roots add the
        // same name, the later class replaces the earlier one but the name keeps its first
        // position.
        for (root in arrayOf(`ARouter$$Root$$arouterapi`(), `ARouter$$Root$$app`(), `ARouter$$Root$$login`(),
                `ARouter$$Root$$expenseAccount`(), `ARouter$$Root$$invoiceFolder`())) {
            root.loadInto(groups)
        }
        for ((name, group) in groups) {
            // Each group class is built by reflection through its public no-argument constructor;
            // if one is missing, this throws and onCreate stops before super.onCreate runs.
            LogisticsCenter.addRouteGroupDynamic(name, group.getConstructor().newInstance())
        }
        super.onCreate()
    }

    override fun init() {
        super.init()
        // Set only after super.init returns, so anything super.init triggers still reads a null
        // instance.
        instance = this
        //百度地图相关，声明LocationClient类
        mLocationClient = LocationClient(applicationContext)
        //注册监听函数
        mLocationClient.registerLocationListener(myListener)
        // Only the address flag is changed; every other location option keeps its default value.
        val option = LocationClientOption()
        //如果需要地址信息
        option.setIsNeedAddress(true)

        mLocationClient.setLocOption(option)

        // 注册个推推送
        // SDK初始化，第三方程序入口
        PushManager.getInstance().initialize(this.applicationContext, DemoPushService::class.java)
        // SDK服务注册
        PushManager.getInstance().registerPushIntentService(this.applicationContext, DemoIntentService::class.java)

        // The false argument is the debug flag, so crash reporting starts in non-debug mode.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
        // installDefaultEventBus makes EventBus.getDefault() return this indexed bus and throws if
        // a default bus already exists, so it must run before any getDefault call.
        EventBus.builder()
                .addIndex(MyCommonEventBusLibIndex())
                .addIndex(MyExpenseAccountLibIndex())
                .addIndex(MyInvoiceFolderLibIndex())
                .addIndex(MyAppLibIndex())
                .installDefaultEventBus()

        DoraemonKit.install(this)

        DoraemonKit.setWebDoorCallback(object : WebDoorManager.WebDoorCallback {
            override fun overrideUrlLoading(context: Context?, url: String?) {
                // Web door URLs open in the /app/nextWebView route, passed unchanged under
                // extra:url; a null url stays null.
                ARouter.getInstance().build("/app/nextWebView")
                        .withString("extra:url", url)
                        .navigation()
            }
        })
    }

    override fun initOkGo() {
        //log相关
        val builder = OkHttpClient.Builder()
        // BODY logs full request and response bodies for every call of a debuggable build.
        val loggingInterceptor = HttpLoggingInterceptor("OkGo")
        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)
        //log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(Level.INFO)
        // Without the debug flag the interceptor is never added, so calls are not logged.
        if (isDebugModel()) {
            builder.addInterceptor(loggingInterceptor)
        }

        //超时时间设置
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS)      //全局的读取超时时间
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS)     //全局的写入超时时间
        // Connecting gets 3 s against 60 s for reads and writes, so an unreachable host fails fast
        // while slow transfers still get a minute.
        builder.connectTimeout(3 * 1000L, TimeUnit.MILLISECONDS)   //全局的连接超时时间

        //使用数据库保持cookie，如果cookie不过期，则一直有效
        builder.cookieJar(CookieJarImpl(DBCookieStore(this)))

        // 其他统一的配置
        OkGo.getInstance().init(this).setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1L)
                //超时重试次数
                .setRetryCount(3)
    }


    /**
     * Base URLs, app type, photo flag and API delegate are all set in one chain on the object
     * VelbevioConfig.getInstance returns.
     */
    override fun initUrl() {
        // Every request built from VelbevioConfig uses these base URLs. GuotouApiImpl adds this
        // app's upload parameters.
        VelbevioConfig.getInstance()
                .setVelbevioUrl("http://portal.example/")
                .setZYJUrl("http://expense.example/")
                .setEnterpriseUrl("http://enterprise.example/")
                .setAppType(11)
                .setApiDelegate(GuotouApiImpl())
                .setCanTakePhoto(false)
    }
}
