// Stand-in for OkGo 3 (com.lzy.okgo.OkGo): global settings and request factories over okhttp3.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private final Handler delivery = new Handler(Looper.getMainLooper());
    private OkHttpClient okHttpClient;
    private int retryCount;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /**
     * This stub ignores the application, unlike OkGo, which keeps it as its context.
     */
    public OkGo init(Application app) {
        return this;
    }

    /**
     * Runs the task now when called on the main thread, else posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            INSTANCE.delivery.post(task);
        }
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    /** Nothing is cached: the app sets NO_CACHE. */
    public OkGo setCacheMode(CacheMode mode) {
        return this;
    }

    /**
     * This stub ignores the time; OkGo keeps it as the default cache time.
     */
    public OkGo setCacheTime(long time) {
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public OkGo setRetryCount(int count) {
        retryCount = count;
        return this;
    }
}
