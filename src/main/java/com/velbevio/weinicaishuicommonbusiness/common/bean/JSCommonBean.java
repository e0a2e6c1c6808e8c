/*
 * The nested DataBean mirrors the inner data object, and absent keys leave the matching fields
 * null.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

/**
 * 页面消息的通用结构：{"success":"1","code":"200","data":{"corpId":...,"url":...}}
 */
public class JSCommonBean {
    public String success;
    public String code;
    public DataBean data;

    public static class DataBean {
        public String corpId;
        public String url;
    }
}
