package com.velbevio.guotou.common.bean;

/**
 * Page message of HG_AppIsShowCreateBill: isShow "1" shows the create-bill entry, which opens url.
 */
public class ShowCreateBean {
    public String isShow;
    public String url;
}
