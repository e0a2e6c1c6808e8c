/*
 * True only when external storage is mounted read-write. A read-only mount counts as unavailable.
 */
package com.cydavio.library.utils;

import android.os.Environment;

/**
 * SD 卡工具
 */
public class SDCardUtil {

    public static boolean isSDCardAvaiable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
