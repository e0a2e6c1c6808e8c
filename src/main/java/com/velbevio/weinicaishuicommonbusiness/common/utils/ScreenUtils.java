/*
 * Reports the display size in pixels for an Activity's window.
 */
package com.velbevio.weinicaishuicommonbusiness.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * 屏幕分辨率，如 "1080*1920"
     */
    public static String getScreenWidthAndHeight(Activity activity) {
        // getMetrics fills this object in place, so a fresh one is made on every call.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
