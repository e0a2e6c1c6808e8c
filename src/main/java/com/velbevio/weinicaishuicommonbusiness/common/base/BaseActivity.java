/*
 * Base screen of the module. onCreate inflates getLayoutId, sets it as content, registers with
 * EventBus if isBindEventBus says so, and only then calls init, so init can find views and
 * subscribers are live during it. It also keeps one lazily created loading dialog. It acts as the
 * web view's file host, passing a file-selection result to the interface that was set. onDestroy
 * dismisses the dialog and unregisters before the platform teardown.
 */
package com.velbevio.weinicaishuicommonbusiness.common.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.cydavio.library.webview.UploadHandler;
import com.cydavio.library.webview.WebViewFileHost;
import com.cydavio.library.webview.WebViewFileInterface;

import org.greenrobot.eventbus.EventBus;

/**
 * 公共模块界面的父类：子类给出布局 getLayoutId，在 init 中初始化
 */
public abstract class BaseActivity extends AppCompatActivity implements WebViewFileHost {
    /**
     * Simple name of the runtime subclass, not of BaseActivity.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;
    private ProgressDialog mLoadingDialog;
    private WebViewFileInterface mWebViewFileInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        View rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        if (isBindEventBus()) {
            // A subclass returning true must declare @Subscribe methods, because EventBus register
            // throws otherwise.
            EventBus.getDefault().register(this);
        }
        init(savedInstanceState, rootView);
    }

    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState, View view);

    /**
     * 需要注册EventBus复写并返回true
     */
    protected boolean isBindEventBus() {
        return false;
    }

    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    public void showToast() {
        ToastUtils.showShort("操作成功");
    }

    public void showLoadingDialog() {
        // Created once and reused on later calls.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setMessage("加载中...");
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        // Not shown twice, and not shown once the activity is finishing.
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void dissmissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void setWebViewFileInterface(WebViewFileInterface webViewFileInterface) {
        mWebViewFileInterface = webViewFileInterface;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 网页选择文件的返回结果
        if (requestCode == UploadHandler.FILE_SELECTED) {
            if (mWebViewFileInterface != null) {
                mWebViewFileInterface.onActivityResult(resultCode, data);
            }
            // Cleared after each file-selection result, so a host must be set again before the
            // next selection; a result that arrives with no interface set is dropped.
            mWebViewFileInterface = null;
        }
    }

    @Override
    protected void onDestroy() {
        dissmissLoadingDialog();
        if (isBindEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
