/*
 * Turns a request failure into a short toast.
 */
package com.cydavio.library.utils;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 网络请求错误提示
 */
public class HttpUtils {

    public static void handleError(Throwable throwable) {
        String message;
        // Timeouts are checked first. Connect and unknown-host errors share one message. Any other
        // error shows its own message, and a null throwable or message falls back to the generic
        // text.
        if (throwable instanceof SocketTimeoutException) {
            message = "网络连接超时，请稍后重试";
        } else if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            message = "网络连接失败，请检查网络";
        } else if (throwable instanceof JsonParseException) {
            message = "数据解析错误";
        } else if (throwable != null && throwable.getMessage() != null) {
            message = throwable.getMessage();
        } else {
            message = "请求失败";
        }
        ToastUtils.showShort(message);
    }
}
