/*
 * Fetches the startup change list from the server as an RxJava Observable: a GET to the base URL
 * plus a fixed path with two fixed query parameters, whose JSON body is converted into a wrapped
 * list and unwrapped to its info field.
 */
package com.velbevio.login.common

import com.cydavio.library.utils.HttpUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okrx2.adapter.ObservableBody
import com.velbevio.weinicaishuicommonbusiness.common.api.ApiUrl
import com.velbevio.weinicaishuicommonbusiness.common.callback.JsonConvert
import com.velbevio.weinicaishuicommonbusiness.common.callback.LzyResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object CommonApi {


    fun getChangeList(): Observable<List<ChangeBean>> {
        val url = ApiUrl.getBaseUrl() + "appRh/user/login/checkStartConfig.json"

        val params = HttpParams().apply {
            put("unionId", "1DKA8HDTVVVQ940610AC0000D2FC4962")
            put("appType", "Android")
        }

        return OkGo.get<LzyResponse<List<ChangeBean>>>(url)
                .params(params)
                .converter(object : JsonConvert<LzyResponse<List<ChangeBean>>>() {})
                .adapt(ObservableBody())
                .map { it.info }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { HttpUtils.handleError(it) }
    }

}
