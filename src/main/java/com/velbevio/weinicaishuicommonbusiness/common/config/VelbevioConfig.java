/*
 * Process-wide settings for the shared module, reached through the lazily created singleton from
 * getInstance. Setters return this so they can be chained in one expression. App type, edit
 * screen, city source and city repository live in static fields, read through static getters
 * without the instance. Photo taking and remarks default to enabled, and every other value stays
 * null or false until assigned.
 */
package com.velbevio.weinicaishuicommonbusiness.common.config;

import com.velbevio.weinicaishuicommonbusiness.common.api.delegate.ApiDelegate;
import com.velbevio.weinicaishuicommonbusiness.features.webview.delegate.CommonWebViewDelegate;
import com.velbevio.weinicaishuicommonbusiness.features.webview.delegate.SearchCommonDelegate;
import com.zaaach.citypicker.CityRepository;

/**
 * 公共模块的配置，由集成的 app 在 BaseCommonApp.initUrl 中设置
 */
public class VelbevioConfig {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static VelbevioConfig sInstance;
    /**
     * Static, so setAppType on any instance changes what the static getAppType returns; defaults
     * to 0.
     */
    private static int sAppType;
    private static Class<?> sEditClass;
    private static boolean sSelectCityFromOtherSource;
    private static CityRepository sCustomCityRepository;

    private String mVelbevioUrl;
    private String mZYJUrl;
    private String mEnterpriseUrl;
    private ApiDelegate mApiDelegate;
    private boolean mCanTakePhoto = true;
    private boolean mCanShowRemark = true;
    private SearchCommonDelegate mSearchCommonDelegate;
    private CommonWebViewDelegate mCommonWebViewDelegate;
    private CommonWebViewDelegate mCommonWebViewDecorator;

    /**
     * synchronized makes the null check and the creation atomic, so two threads calling at once
     * still get the same object.
     */
    public static synchronized VelbevioConfig getInstance() {
        if (sInstance == null) {
            sInstance = new VelbevioConfig();
        }
        return sInstance;
    }

    public VelbevioConfig setVelbevioUrl(String velbevioUrl) {
        mVelbevioUrl = velbevioUrl;
        return this;
    }

    public VelbevioConfig setZYJUrl(String zyjUrl) {
        mZYJUrl = zyjUrl;
        return this;
    }

    public VelbevioConfig setEnterpriseUrl(String enterpriseUrl) {
        mEnterpriseUrl = enterpriseUrl;
        return this;
    }

    /**
     * Writes the static field, yet returns this so it fits the same setter chain.
     */
    public VelbevioConfig setAppType(int appType) {
        sAppType = appType;
        return this;
    }

    public static int getAppType() {
        return sAppType;
    }

    public VelbevioConfig setApiDelegate(ApiDelegate apiDelegate) {
        mApiDelegate = apiDelegate;
        return this;
    }

    public ApiDelegate getApiDelegate() {
        return mApiDelegate;
    }

    /**
     * Starts true, so photo taking stays on unless it is explicitly turned off here.
     */
    public VelbevioConfig setCanTakePhoto(boolean canTakePhoto) {
        mCanTakePhoto = canTakePhoto;
        return this;
    }

    public boolean getCanTakePhoto() {
        return mCanTakePhoto;
    }

    public boolean getCanShowRemark() {
        return mCanShowRemark;
    }

    public SearchCommonDelegate getSearchCommonDelegate() {
        return mSearchCommonDelegate;
    }

    public CommonWebViewDelegate getCommonWebViewDelegate() {
        return mCommonWebViewDelegate;
    }

    /**
     * 交给 CommonWebViewDelegateImpl 的附加处理（CommonWebViewDelegateImpl 不使用它）
     */
    public CommonWebViewDelegate getCommonWebViewDecorator() {
        return mCommonWebViewDecorator;
    }

    /**
     * 图片选择后进入的编辑界面
     */
    public static Class<?> getEditClass() {
        return sEditClass;
    }

    public static boolean getSelectCityFromOtherSource() {
        return sSelectCityFromOtherSource;
    }

    public static CityRepository getCustomCityRepository() {
        return sCustomCityRepository;
    }
}
