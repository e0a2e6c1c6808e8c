// Stand-in for OkGo 3 (com.lzy.okgo.model.HttpParams): request parameters and files, in order.
package com.lzy.okgo.model;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams implements Serializable {

    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();
    public final LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<>();

    public void put(HttpParams params) {
        urlParamsMap.putAll(params.urlParamsMap);
        fileParamsMap.putAll(params.fileParamsMap);
    }

    public void put(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Replaces an earlier value of the key (isReplace, given empty, keeps that default). A null
     * value is left out.
     */
    public void put(String key, String value, boolean... isReplace) {
        if (value != null) {
            urlParamsMap.put(key, value);
        }
    }

    public void put(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file) {
        fileParamsMap.put(key, file);
    }
}
