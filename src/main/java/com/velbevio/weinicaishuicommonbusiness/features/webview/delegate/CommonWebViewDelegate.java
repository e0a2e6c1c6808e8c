/*
 * Contract for a helper that a web view host calls to register JS bridge handlers, set and handle
 * the toolbar's right action, pull a JSON payload out of a result Intent, share, forward activity
 * results, and release the stored common callback and other resources on destroy.
 */
package com.velbevio.weinicaishuicommonbusiness.features.webview.delegate;

import android.content.Context;
import android.content.Intent;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONObject;

public interface CommonWebViewDelegate {

    /**
     * 初始化webview
     *
     * @param webView
     */
    void initJS(BridgeWebView webView, CallBackFunction commonFunc, Context context);

    /**
     * 设置右侧toolbar
     *
     * @param type
     */
    void toolbarRightAndClickEvent(int type);

    /**
     * 获取到消息json数据
     *
     * @param data 不用判空，调用的时候做判断
     * @return
     */
    JSONObject getJsonObject(Intent data);

    boolean useCustomJsonObject();

    CallBackFunction getCommonFunc();

    void removeCommonFunc();

    /**
     * 更多点击事件
     */
    void onRightClick();

    void share(String... args);

    /**
     * destroy
     */
    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
