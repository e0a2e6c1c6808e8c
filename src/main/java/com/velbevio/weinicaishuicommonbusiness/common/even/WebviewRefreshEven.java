/*
 * Refresh event with an optional payload. The two-argument constructor leaves jsonObject null, and
 * the three-argument one delegates to it before attaching the object.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

import org.json.JSONObject;

/**
 * CommonWebviewActivity 保存后通知刷新，type 为页面类型
 */
public class WebviewRefreshEven {
    public int type;
    public String value;
    public JSONObject jsonObject;

    public WebviewRefreshEven(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public WebviewRefreshEven(int type, String value, JSONObject jsonObject) {
        this(type, value);
        this.jsonObject = jsonObject;
    }
}
