package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * 手机号绑定成功
 */
public class BindingPhoneEven {
}
