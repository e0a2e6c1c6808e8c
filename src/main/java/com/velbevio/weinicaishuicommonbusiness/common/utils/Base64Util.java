/*
 * Turns Base64 image text into an in-memory Bitmap.
 */
package com.velbevio.weinicaishuicommonbusiness.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64Util {

    /**
     * Base64 图片文本（可带 "data:image/...;base64," 前缀）转为 Bitmap，无法解码时为 null
     */
    public static Bitmap stringtoBitmap(String string) {
        try {
            // With no comma, indexOf returns -1 and substring(0) keeps the whole text; with
            // "data:image/png;base64,XXXX" only XXXX is decoded.
            byte[] bytes = Base64.decode(string.substring(string.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
