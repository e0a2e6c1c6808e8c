/*
 * Thin wrapper that answers whether the device has a network, through the shared library.
 */
package com.velbevio.weinicaishuicommonbusiness.common.utils;

import android.content.Context;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return com.cydavio.library.utils.NetworkUtil.isNetworkAvaiable(context);
    }
}
