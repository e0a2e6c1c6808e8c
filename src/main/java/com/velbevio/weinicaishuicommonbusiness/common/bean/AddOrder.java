/*
 * EventBus message built by CommonWebViewDelegateImpl.MS_AppAddOrder from the bridge data string.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

/**
 * 选择订单页面的结果，jsonObject 原样回给发起选择的页面
 */
public class AddOrder {
    public String jsonObject;

    public AddOrder(String jsonObject) {
        this.jsonObject = jsonObject;
    }
}
