/*
 * Builds the standard success reply sent back over the JS bridge, either as a typed object
 * serialized with GsonUtil or as an org.json JSONObject. The JSONObject helpers always write
 * success "1" and code "200". createDefaultJsonObjectWithData also adds an empty data object for
 * the caller to fill, as toolbarRightAndClickEvent in CommonWebViewDelegateImpl does.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

import com.velbevio.weinicaishuicommonbusiness.common.utils.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回给页面的消息：{"success":"1","code":"200","data":...}
 */
public class JSActionBean<T> {
    public String success;
    public String code;
    public T data;

    public JSActionBean(String success, String code, T data) {
        this.success = success;
        this.code = code;
        this.data = data;
    }

    public String toJson() {
        return GsonUtil.toJson(this);
    }

    /**
     * data stays a plain string, so the reply carries "data":"..." rather than a nested object.
     */
    public static JSActionBean<String> createDefaultJSActionBean(String data) {
        return new JSActionBean<>("1", "200", data);
    }

    public static JSONObject createDefaultJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("success", "1");
            jsonObject.put("code", "200");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 带一个空的 data 对象，调用者往里面填内容
     */
    public static JSONObject createDefaultJsonObjectWithData() {
        JSONObject jsonObject = createDefaultJsonObject();
        try {
            jsonObject.put("data", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 页面消息成功时收到 data 解析出的对象
     */
    public abstract static class JSResponse<T> {
        public abstract void onSuccess(T data);
    }
}
