/*
 * Bare holder; userName is null until the poster assigns it.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * 推送消息中的用户名
 */
public class PushEven {
    public String userName;
}
