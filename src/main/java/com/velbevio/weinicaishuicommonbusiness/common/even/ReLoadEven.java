package com.velbevio.weinicaishuicommonbusiness.common.even;

/**
 * 单据状态变化，重新加载页面
 */
public class ReLoadEven {
}
