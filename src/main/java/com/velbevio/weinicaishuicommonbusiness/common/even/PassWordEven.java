/*
 * Single public field and no constructor; the poster assigns password directly.
 */
package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * 密码修改成功，password 为新密码
 */
public class PassWordEven {
    public String password;
}
