/*
 * Builds the request for the to-do count. It reads the stored base address and token, posts an
 * empty JSON body and unwraps the response's info field. The result is delivered on the main
 * thread, and errors go to the shared error handler.
 */
package com.velbevio.guotou.common.request

import android.net.Uri
import com.blankj.utilcode.util.SPUtils
import com.cydavio.library.utils.GsonUtil
import com.cydavio.library.utils.HttpUtils
import com.cydavio.library.utils.UrlUtils
import com.lzy.okgo.OkGo
import com.lzy.okrx2.adapter.ObservableBody
import com.velbevio.guotou.common.bean.CommonBean
import com.velbevio.weinicaishuicommonbusiness.common.callback.JsonConvert
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object GuotouApi {

    /**
     * 获取待办数量
     */
    fun unReadCount(): Observable<CommonBean> {
        val main = SPUtils.getInstance().getString("hegeMain")
        // Any scheme other than https, in any letter case, falls back to http. Only the domain of
        // the stored address is reused; the path is always the fixed endpoint.
        val scheme = if (Uri.parse(main).scheme.equals("https", true)) "https" else "http"
        val url = "$scheme://${UrlUtils.getDomain(main)}/app/sso/getTodoCount.json?token=" +
            SPUtils.getInstance().getString("token")

        // The body is always an empty JSON object, because the token travels in the query string
        // instead.
        val map = HashMap<String,Any>()
        return OkGo.post<LzyResponse<CommonBean>>(url)
            .upJson(GsonUtil.toJson(map)).converter(object : JsonConvert<LzyResponse<CommonBean>>() {
            }).adapt(ObservableBody())
            .map { res ->
                res.info
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { HttpUtils.handleError(it) }
    }
}
