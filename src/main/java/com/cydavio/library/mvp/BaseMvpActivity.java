/*
 * An abstract Mosby MVP activity that inflates the subclass's layout, binds ButterKnife views, can
 * make the status bar transparent and register with EventBus, then runs initVariable, initView and
 * initData in that order. It shows a loading indicator that is either a custom GIF dialog or a
 * QMUI tip dialog, chosen by PublicConfig, and dismisses both before it is destroyed. As a
 * WebViewFileHost it holds one WebViewFileInterface, passes it the result of a file-chooser
 * request once and then clears it.
 */
package com.cydavio.library.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.BarUtils;
import com.cydavio.library.R;
import com.cydavio.library.config.PublicConfig;
import com.cydavio.library.config.PublicConst;
import com.cydavio.library.webview.UploadHandler;
import com.cydavio.library.webview.WebViewFileHost;
import com.cydavio.library.webview.WebViewFileInterface;
import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.orhanobut.logger.Logger;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * MVP父类
 */
public abstract class BaseMvpActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P> implements IExtends, WebViewFileHost {
    public final String TAG = this.getClass().getSimpleName();
    public Context mContext;
    private View rootView;
    private AlertDialog dialog;
    protected QMUITipDialog qmuiTipDialog;
    public WebViewFileInterface mWebViewFileInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG + " onCreate");
        mContext = this;
        // Inflated without a parent; setContentView(View) then makes it fill the content area.
        rootView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootView);
        // Binding must follow setContentView, because the annotated views are looked up in the
        // view tree that is set here.
        ButterKnife.bind(this);
        if (isHideStatusBar()) {
            // Makes the status bar fully transparent.
            BarUtils.transparentStatusBar(this);
        }
        if (isBindEventBus()) {
            // Registration happens before the init methods, so subscriber methods can be called
            // while they run.
            EventBus.getDefault().register(this);
        }
        // initVariable runs first so that its fields are ready before initView and initData use
        // them.
        initVariable();
        initView();
        initData();
    }

    @Override
    public void actionFinish(View v) {
        finish();
    }

    /**
     * 显示加载
     */
    public void showLoadingDialog() {
        // In custom mode the dialog is built once and kept, so a later change to the configured
        // GIF has no effect on this activity.
        if (PublicConfig.getInstance().getLoadingType() == PublicConst.CUSTOM_LOADING) {
            if (dialog == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.common_loading_view, null);
                //加载自定义gif
                if (PublicConfig.getInstance().getLoadingGif() != -1) {
                    GifImageView gifImageView = view.findViewById(R.id.iv_loading);
                    gifImageView.setImageResource(PublicConfig.getInstance().getLoadingGif());//为自定义gif
                    GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
                    // A loop count of 0 makes the GIF loop forever.
                    gifDrawable.setLoopCount(0);
                }
                dialog = new AlertDialog.Builder(this).setView(view).create();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Clearing the dim and blur flags leaves the screen behind the indicator visible
                // and undimmed.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                        | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                dialog.setCanceledOnTouchOutside(false);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(params);
            }
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } else {
            // Built once with the loading string; showLoadingDialog(String) replaces this field,
            // so after such a call this method shows the last given message instead.
            if (qmuiTipDialog == null)
                qmuiTipDialog = new QMUITipDialog.Builder(this)
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord(getString(R.string.loading))
                        .create();
            if (qmuiTipDialog != null && !qmuiTipDialog.isShowing()) {
                qmuiTipDialog.show();
            }
        }
    }

    /**
     * Builds a new tip dialog on every call so the given message is used, replacing the stored
     * one after dismissing it.
     */
    public void showLoadingDialog(String msg) {
        if (qmuiTipDialog != null && qmuiTipDialog.isShowing()) {
            qmuiTipDialog.dismiss();
        }
        qmuiTipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        qmuiTipDialog.show();
    }

    /**
     * 让loading消失
     */
    public void dissmissLoadingDialog() {
        // Both dialogs are checked, because which one is showing depends on the loading type and
        // on which overload was called.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (qmuiTipDialog != null && qmuiTipDialog.isShowing()) {
            qmuiTipDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before super.onDestroy so none stays attached to the closing
        // activity's window.
        dissmissLoadingDialog();
        super.onDestroy();
        Logger.d(TAG + "onDestroy");
        // isBindEventBus must return the same value here as in onCreate, so that every
        // registration is matched by an unregister.
        if (isBindEventBus()) {
            EventBus.getDefault().unregister(this);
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
            mWebViewFileInterface = null;
        }
    }


    /**
     * 如果需要注册EventBus复写并返回true
     */
    protected boolean isBindEventBus() {
        return false;
    }

    //是否隐藏状态栏，默认隐藏
    protected boolean isHideStatusBar() {
        // Defaults to true, so onCreate makes the status bar transparent unless a subclass returns
        // false.
        return true;
    }
}
