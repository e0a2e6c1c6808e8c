/*
 * Callbacks and actions of a base activity: creation with a tag, receiving BaseUtils broadcasts,
 * exit and finish requests.
 */
package com.cydavio.library.activity;

import android.os.Bundle;
import android.view.View;

/**
 * BaseFragmentActivity 的扩展接口
 */
public interface IBaseActivityExtend {

    void onCreate(Bundle savedInstanceState, String tag);

    void onReceiveBroadcast(int event, Bundle params);

    void requestExit();

    void sendBroadcast(int event);

    void sendBroadcast(int event, Bundle params);

    void actionFinish(View v);
}
