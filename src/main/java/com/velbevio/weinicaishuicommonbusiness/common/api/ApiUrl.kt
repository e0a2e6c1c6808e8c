package com.velbevio.weinicaishuicommonbusiness.common.api

import com.blankj.utilcode.util.SPUtils

/**
 * Server addresses. Every request starts from the "baseUrl" setting, which the splash reconciles
 * with the server's start config and the login screen's environment switch sets; BASE_URL is that
 * setting (the start config's address before anything was stored), VERSION the version address on it.
 */
object ApiUrl {

    val BASE_URL: String
        get() = getBaseUrl()

    @get:JvmName("version")
    val VERSION: String
        get() = getVERSION()

    @JvmStatic
    fun getBaseUrl(): String = SPUtils.getInstance().getString("baseUrl", "https://app.launch-config.example/")

    @JvmStatic
    fun getVERSION(): String = getBaseUrl() + "appRh/app/version/lastVersion.json"
}
