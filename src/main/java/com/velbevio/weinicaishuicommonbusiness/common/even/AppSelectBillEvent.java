/*
 * Event whose constructor keeps the string as given, without parsing.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * 页面选择票据，data 为页面传来的原始数据
 */
public class AppSelectBillEvent {
    public String data;

    public AppSelectBillEvent(String data) {
        this.data = data;
    }
}
