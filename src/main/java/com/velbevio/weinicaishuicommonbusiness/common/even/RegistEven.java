package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * 注册/绑定结果，isActive 为 1 表示已激活
 */
public class RegistEven {
    public int isActive;
}
