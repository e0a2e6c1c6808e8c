/*
 * Base Application of the common module. init first runs the initUrl hook, which subclasses
 * override for their configuration, then turns each connectivity change into a NetworkEven on
 * EventBus. The "token" preference is the shared login state: isLogined reads it and logout
 * removes it. logout also clears the stored user data and restarts at the login screen. The
 * location listener keeps the last known city in preferences, and onDestory stops the location
 * client.
 */
package com.velbevio.weinicaishuicommonbusiness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.cydavio.library.app.BaseApplication;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean;
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs;
import com.velbevio.weinicaishuicommonbusiness.common.even.NetworkEven;
import com.velbevio.weinicaishuicommonbusiness.common.utils.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 公共模块的 Application：集成的 app 继承它，在 initUrl 中配置 VelbevioConfig
 */
public class BaseCommonApp extends BaseApplication {

    /**
     * 定位，由 app 创建并注册 myListener
     */
    public LocationClient mLocationClient;
    /**
     * Stores the city only when a fix names one, so a failed or empty fix keeps the previous
     * current_city.
     */
    public BDAbstractLocationListener myListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && !TextUtils.isEmpty(location.getCity())) {
                SPUtils.getInstance().put("current_city", location.getCity());
            }
        }
    };

    /**
     * The cast works only when the app's Application class extends BaseCommonApp; otherwise it
     * throws ClassCastException.
     */
    public static BaseCommonApp getInstance() {
        return (BaseCommonApp) BaseApplication.getInstance();
    }

    @Override
    protected void init() {
        initUrl();
        // 网络恢复时通知界面（如重新上传未完成的图片）
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Posts on every change, so subscribers see both losses (false) and recoveries
                // (true).
                EventBus.getDefault().post(new NetworkEven(NetworkUtil.isNetworkAvailable(context)));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 子类配置接口地址等
     */
    protected void initUrl() {
    }

    /**
     * 退出登录：回答页面，清除登录信息，关闭所有界面并打开登录界面
     */
    public void logout(String data, CallBackFunction function) {
        if (function != null) {
            // Answers the page before any activity is finished, while the web view that sent the
            // call still exists.
            function.onCallBack(JSActionBean.createDefaultJsonObject().toString());
        }
        SPUtils.getInstance().remove("token");
        DaoPrefs.getInstance().setCurrentTokenInfo(null);
        DaoPrefs.getInstance().setUserInfo(null);
        ActivityUtils.finishAllActivities();
        // Every activity is already finished, and NEW_TASK with CLEAR_TASK starts the login screen
        // in a fresh task, so Back cannot return to a logged-in screen.
        ARouter.getInstance().build("/login/loginActivity")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .navigation();
    }

    @Override
    protected String getCrashLogDir() {
        return getProjectDir() + File.separator + "crash";
    }

    @Override
    protected void onDestory() {
        // mLocationClient stays null unless the app creates it.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public boolean isLogined() {
        // Logged in exactly when a non-empty token is stored; logout removes it.
        return !TextUtils.isEmpty(SPUtils.getInstance().getString("token"));
    }

    @Override
    protected boolean isDebugModel() {
        // True when the debuggable bit is set in the application flags.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
