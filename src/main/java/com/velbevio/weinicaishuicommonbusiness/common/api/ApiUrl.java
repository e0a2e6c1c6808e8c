package com.velbevio.weinicaishuicommonbusiness.common.api;

import com.blankj.utilcode.util.SPUtils;

/**
 * Server addresses. Every request starts from the "baseUrl" setting, which the splash reconciles
 * with the server's start config and the login screen's environment switch sets; BASE_URL is the
 * default before anything was stored.
 */
public class ApiUrl {

    public static final String BASE_URL = "https://app.launch-config.example/";

    public static String getBaseUrl() {
        return SPUtils.getInstance().getString("baseUrl", BASE_URL);
    }

    public static String getVERSION() {
        return getBaseUrl() + "appRh/app/version/lastVersion.json";
    }
}
