/*
 * Event bundling an outgoing JSON string with two RxJava Consumer callbacks. Whoever handles the
 * event can report the outcome back to whoever posted it.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

/**
 * 提交报销单：dataJson 交给页面的 MS_AppPostSumbit，页面的回答交给 callSuccess，失败交给 callError
 */
public class AppPostSumbit {
    public String dataJson;
    public Consumer<JSONObject> callSuccess;
    public Consumer<Throwable> callError;

    public AppPostSumbit(String dataJson, Consumer<JSONObject> callSuccess, Consumer<Throwable> callError) {
        this.dataJson = dataJson;
        this.callSuccess = callSuccess;
        this.callError = callError;
    }
}
