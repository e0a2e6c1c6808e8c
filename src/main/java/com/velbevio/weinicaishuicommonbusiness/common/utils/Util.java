/*
 * Small helpers: a builder for a one-image preview list and a success-only shortcut for bridge
 * messages.
 */
package com.velbevio.weinicaishuicommonbusiness.common.utils;

import com.velbevio.weinicaishuicommonbusiness.common.even.ImageEven;

import org.json.JSONObject;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

public class Util {

    /**
     * 单张图片的预览列表：缩略图 url，原图 bigUrl
     */
    public static ArrayList<ImageEven> imgListCreate(String url, String bigUrl) {
        ImageEven imageEven = new ImageEven();
        imageEven.imageThumbUrl = url;
        // The full-size URL goes into imagePath. With fileName unset, the item equals no other
        // ImageEven.
        imageEven.imagePath = bigUrl;
        ArrayList<ImageEven> list = new ArrayList<>();
        list.add(imageEven);
        return list;
    }

    /**
     * 只处理成功的消息，见 CommonUtil.jsHandle
     */
    public static void jsHandle(String data, Consumer<JSONObject> onSuccess) {
        // A null onError means failures are only logged.
        CommonUtil.jsHandle(data, onSuccess, null);
    }
}
