/*
 * Single-string holder; time keeps the label text exactly as received.
 */
package com.velbevio.weinicaishuicommonbusiness.common.bean;

/**
 * 搜索的时间范围，如 "30天内"
 */
public class TimeBean {
    public String time;
}
