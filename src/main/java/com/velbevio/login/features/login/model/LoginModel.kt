/*
 * Performs the login request for a chosen site and keeps its results in SharedPreferences. Site
 * details and the account go into the "LOOK" store when login is called; once a response arrives,
 * the site list, token, URLs and user info are saved, and when a token is present the top activity
 * is closed and the main screen opened. The response handling runs only when the caller
 * subscribes.
 */
package com.velbevio.login.features.login.model

import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.cydavio.library.utils.GsonUtil
import com.cydavio.library.utils.UrlUtils
import com.velbevio.login.common.GuoTouConstant
import com.velbevio.login.features.login.contract.LoginContract
import com.velbevio.weinicaishuicommonbusiness.common.api.VelbevioAPI
import com.velbevio.weinicaishuicommonbusiness.common.bean.LoginInfoBean
import com.velbevio.weinicaishuicommonbusiness.common.bean.SiteBean
import com.velbevio.weinicaishuicommonbusiness.common.db.DaoPrefs
import io.reactivex.Observable

class LoginModel : LoginContract.Model {

    internal var TAG = "LoginModel"

    /**
     * Each field is written only when non-empty, so an empty value leaves whatever an earlier
     * login stored under that key; these writes happen even if the returned Observable is never
     * subscribed.
     */
    fun login(name: String, password: String, site: SiteBean, mainUrl: String): Observable<LoginInfoBean> {
        Log.d(TAG, "userLoginAction: 用户登陆")
        // 多租户登陆 保存了站点ID等信息
        if (ObjectUtils.isNotEmpty(site.id))
            SPUtils.getInstance("LOOK").put("siteID", site.id)
        if (ObjectUtils.isNotEmpty(site.name))
            SPUtils.getInstance("LOOK").put("siteName", site.name)
        if (ObjectUtils.isNotEmpty(mainUrl))
            SPUtils.getInstance("LOOK").put("mainUrl", mainUrl)
        if (ObjectUtils.isNotEmpty(site.unionId))
            SPUtils.getInstance("LOOK").put("unionId", site.unionId)
        if (ObjectUtils.isNotEmpty(site.domainName))
            SPUtils.getInstance("LOOK").put("domainName", site.domainName)
        if (ObjectUtils.isNotEmpty(site.loginBgFileId))
            SPUtils.getInstance("LOOK").put("loginBgFileId", site.loginBgFileId)
        if (ObjectUtils.isNotEmpty(site.appType))
            SPUtils.getInstance("LOOK").put("appType", site.appType)
        if (ObjectUtils.isNotEmpty(name)) {
            SPUtils.getInstance("LOOK").put("account", name)
        }

        // The site's unionId is sent with the credentials; doOnNext runs for each response before
        // it reaches the subscriber and leaves it unchanged.
        return VelbevioAPI.login(name, password, site.unionId)
                .doOnNext { loginInfoBean ->
                    val sites = loginInfoBean.sites
                    val userAllSiteSP = GsonUtil.toJson(sites)
                    // Any exception below is caught and printed, so the response still reaches the
                    // subscriber, but writes after the failing one are skipped.
                    try {
                        SPUtils.getInstance("LOOK").put("userAllSite", userAllSiteSP)
                        // Token, login name and server URLs go into the default store rather than
                        // "LOOK"; without a token none of them is written and no navigation
                        // happens.
                        if (!ObjectUtils.isEmpty(loginInfoBean.appToken)) {
                            SPUtils.getInstance().put("token", loginInfoBean.appToken)
                            SPUtils.getInstance().put("login_name", name)
                            SPUtils.getInstance().put("hegeMain", loginInfoBean.misBusiCenterUrl)
                            SPUtils.getInstance().put("zyj_url", UrlUtils.getDomain(loginInfoBean.velbevioFinUrl))
                            SPUtils.getInstance().put("misDomainApp", loginInfoBean.misDomainApp)
                            SPUtils.getInstance().put(GuoTouConstant.APP_SCAN_HEADERS, GsonUtil.toJson(loginInfoBean.appScanHeaders))

                            DaoPrefs.getInstance().loginName = name

                            // Closes the current top activity and opens the route "/app/main";
                            // user info and site images are saved only after this call.
                            ActivityUtils.getTopActivity().finish()
                            ARouter.getInstance().build("/app/main").navigation()
                        }

                        // User info is saved whether or not a token came back.
                        DaoPrefs.getInstance().userInfo = GsonUtil.toJson(loginInfoBean.user)

                        // Only the returned entry whose id matches the chosen site supplies image
                        // URLs; if none matches, nothing is saved.
                        for (siteBean in sites) {
                            if (siteBean.id == site.id) {
                                //将siteBean 中的logo 和背景 url 单独保存
                                if (ObjectUtils.isNotEmpty(siteBean.loginBgFileUrl))
                                    SPUtils.getInstance("LOOK").put("loginBgFileUrl", siteBean.loginBgFileUrl)
                                if (ObjectUtils.isNotEmpty(siteBean.loginLogoFileUrl))
                                    SPUtils.getInstance("LOOK").put("loginLogoFileUrl", siteBean.loginLogoFileUrl)
                                if (ObjectUtils.isNotEmpty(siteBean.appLoginImgUrl))
                                    SPUtils.getInstance("LOOK").put("appLoginImgUrl", siteBean.appLoginImgUrl)
                                break
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
    }
}
