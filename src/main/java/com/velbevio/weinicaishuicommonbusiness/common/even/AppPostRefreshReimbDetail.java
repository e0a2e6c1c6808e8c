/*
 * Event holding a JSON string; the constructor stores it without parsing or checking.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * 刷新报销单详情，dataJson 原样交给详情页的 MS_AppPostRefreshReimbDetail
 */
public class AppPostRefreshReimbDetail {
    public String dataJson;

    public AppPostRefreshReimbDetail(String dataJson) {
        this.dataJson = dataJson;
    }
}
