/*
 * Parses bridge messages from web pages with org.json and routes them by the success field through
 * isSuccess. The first jsHandle reports failures to onError. The two typed overloads hand
 * successes to Gson parsing through GsonUtil and only log anything else.
 */
package com.velbevio.weinicaishuicommonbusiness.common.utils;

import com.cydavio.library.utils.log.LogUtil;
import com.velbevio.weinicaishuicommonbusiness.common.bean.JSActionBean;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

/**
 * 处理页面发来的消息：success 为 "1" 时交给成功的回调，否则交给失败的回调
 */
public class CommonUtil {

    private static final String TAG = "CommonUtil";

    /**
     * 成功时收到消息的 data 对象（没有时为空对象）；页面回答失败时 onError 收到带页面 msg 的异常，
     * 消息无法解析或 onSuccess 出错时收到该异常
     */
    public static void jsHandle(String data, Consumer<JSONObject> onSuccess, Consumer<Throwable> onError) {
        // Set on both failure paths, a non-success reply or an exception, so one onError call
        // below covers both.
        Throwable error;
        try {
            JSONObject object = new JSONObject(data);
            if (isSuccess(object)) {
                JSONObject dataObj = object.optJSONObject("data");
                onSuccess.accept(dataObj == null ? new JSONObject() : dataObj);
                return;
            }
            // optString gives "" when msg is absent, so onError then gets an Exception with an
            // empty message.
            error = new Exception(object.optString("msg"));
        } catch (Exception e) {
            LogUtil.e(TAG, "jsHandle: " + e.getMessage());
            error = e;
        }
        // onError may be null, as Util.jsHandle passes it; exceptions that onError throws are only
        // logged.
        if (onError != null) {
            try {
                onError.accept(error);
            } catch (Exception e) {
                LogUtil.e(TAG, "jsHandle: " + e.getMessage());
            }
        }
    }

    /**
     * 成功时收到整个消息解析出的对象
     */
    public static <T> void jsHandle(String data, Class<T> clazz, Consumer<T> onSuccess) {
        try {
            if (isSuccess(new JSONObject(data))) {
                // The whole message, not just data, is parsed into clazz. Non-success messages and
                // errors produce no callback, at most a log line.
                onSuccess.accept(GsonUtil.parse(data, clazz));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "jsHandle: " + e.getMessage());
        }
    }

    /**
     * 成功时收到消息的 data 解析出的对象
     */
    public static <T> void jsHandle(String data, Class<T> clazz, JSActionBean.JSResponse<T> response) {
        try {
            JSONObject object = new JSONObject(data);
            if (isSuccess(object)) {
                // optString turns a nested data object into its JSON text for GsonUtil.parse.
                response.onSuccess(GsonUtil.parse(object.optString("data"), clazz));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "jsHandle: " + e.getMessage());
        }
    }

    /**
     * optString stringifies numbers, so both success 1 and "1" pass; a missing key yields "" and
     * fails.
     */
    private static boolean isSuccess(JSONObject object) {
        return "1".equals(object.optString("success"));
    }
}
