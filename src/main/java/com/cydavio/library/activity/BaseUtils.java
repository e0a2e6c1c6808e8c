/*
 * Keeps one static list of registered extension objects and uses it for in-app broadcasts and for
 * closing every screen. register ignores an object that is already listed. requestExit finishes
 * every listed Activity except the caller, empties the list, then finishes the caller.
 * sendBroadcast passes an event to each listed object on the main thread.
 */
package com.cydavio.library.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的 BaseFragmentActivity 列表，用于应用内广播和退出
 */
public class BaseUtils {

    private static final List<IBaseActivityExtend> ACTIVITIES = new ArrayList<>();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static void register(IBaseActivityExtend activity) {
        // contains uses equals, so the same object is never listed twice and one unregister
        // removes it.
        if (!ACTIVITIES.contains(activity)) {
            ACTIVITIES.add(activity);
        }
    }

    static void unregister(IBaseActivityExtend activity) {
        ACTIVITIES.remove(activity);
    }

    /**
     * 关闭所有打开的界面
     */
    public static void requestExit(Activity activity) {
        // The loop runs over a snapshot, so changes to the list while screens finish cannot break
        // it.
        for (IBaseActivityExtend extend : new ArrayList<>(ACTIVITIES)) {
            if (extend instanceof Activity && extend != activity) {
                ((Activity) extend).finish();
            }
        }
        ACTIVITIES.clear();
        activity.finish();
    }

    /**
     * 把事件交给所有打开界面的 onReceiveBroadcast，在主线程执行
     */
    public static void sendBroadcast(Context context, int event, Bundle bundle) {
        Runnable deliver = () -> {
            // The loop reads a snapshot, so receivers may register or unregister during delivery.
            for (IBaseActivityExtend extend : new ArrayList<>(ACTIVITIES)) {
                extend.onReceiveBroadcast(event, bundle);
            }
        };
        // On the main thread, delivery finishes before this method returns. From any other thread
        // it is posted, and the caller returns first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            HANDLER.post(deliver);
        }
    }
}
