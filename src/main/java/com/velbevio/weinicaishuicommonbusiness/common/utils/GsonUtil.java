package com.velbevio.weinicaishuicommonbusiness.common.utils;

/**
 * Gson 的转换，同 com.cydavio.library.utils.GsonUtil
 */
public class GsonUtil extends com.cydavio.library.utils.GsonUtil {
}
