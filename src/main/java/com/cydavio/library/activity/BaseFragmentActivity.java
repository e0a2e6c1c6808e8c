/*
 * An abstract AppCompatActivity base that routes layout setup, loading indicators, delayed
 * finishing and teardown through one lazily created BaseHelper, and sends broadcasts and exit
 * requests through BaseUtils. After inflating, the setContentView overloads call the helper's
 * init, unless the isInit flag is false, so the helper runs only once the content views exist. It
 * also wraps activity launches in startIntent and startActivityForResult helpers and keeps one
 * reusable ProgressDialog for blocking messages.
 */
package com.cydavio.library.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class BaseFragmentActivity extends AppCompatActivity implements
        IBaseActivityExtend {
    protected String TAG;
    private Intent mIntent = null;
    private ProgressDialog mWaitPorgressDialog;
    private BaseHelper mBaseHelper;
    public Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a public field so code running after onCreate can still read the restore bundle;
        // it is null on a fresh start.
        this.savedInstanceState=savedInstanceState;
        // TAG is still null during this call because it is only assigned on the next line.
        onCreate(savedInstanceState, getClass().getSimpleName());
        TAG=getClass().getSimpleName();
    }

    @Override
    public void onReceiveBroadcast(int event, Bundle params) {

    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // Init runs after super.setContentView so that the content view already exists when the
        // helper sets itself up.
        getBaseHelper().init();
    }

    /**
     * 是否初始化基本元素
     */
    public void setContentView(int resId, boolean isInit) {
        super.setContentView(resId);
        // Passing false inflates the layout without running the helper's init, for layouts that
        // lack the base elements.
        if (isInit) {
            getBaseHelper().init();
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        getBaseHelper().init();
    }

    /**
     * 是否初始化基本元素
     */
    public void setContentView(View view, boolean isInit) {
        super.setContentView(view);
        if (isInit) {
            getBaseHelper().init();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        getBaseHelper().init();
    }

    /**
     * 显示加载
     */
    public void showLoadingProgress() {
        getBaseHelper().showLoadingProgress();
    }

    /**
     * 展示加载视图，多个
     */
    protected void showLoadingProgress(View... views) {
        getBaseHelper().showProgress(views);
    }

    /**
     * 隐藏加载
     */
    public void dismissLoadingProgress() {
        getBaseHelper().dismissLoadingProgress();
    }

    /**
     * 隐藏加载视图
     */
    protected void dismissProgress(View... views) {
        getBaseHelper().dismissProgress(views);
    }

    /**
     * 添加加载视图
     */
    public void addProgressView(View view) {
        getBaseHelper().addProgressView(view);
    }

    /**
     * 添加用来做进度条的图片视图
     */
    public void addProgressImage(ImageView view) {
        getBaseHelper().addProgressImage(view);
    }


    @Override
    public void requestExit() {
        BaseUtils.requestExit(this);
    }

    @Override
    public void sendBroadcast(int event) {
        // Delegates with a null bundle, so BaseUtils receives no params for this event.
        sendBroadcast(event, null);
    }

    @Override
    public void sendBroadcast(int event, Bundle params) {
        BaseUtils.sendBroadcast(this, event, params);
    }

    public void finish(long delay) {
        getBaseHelper().finish(delay);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getBaseHelper creates a helper if none was made yet, so this cleanup call always has a
        // helper to run on.
        getBaseHelper().onDestory();
    }


    public void startIntent(Class<?> cls) {
        startIntent(this, cls);
    }

    public void startIntent(Class<?> cls, Bundle bundle) {
        startIntent(this, cls, bundle);
    }

    public void startIntent(Context context, Class<?> cls) {
        startIntent(context, cls, null);
    }

    /**
     * Launches through the given context rather than this activity; mIntent is overwritten on each
     * launch, so it only ever holds the most recently built intent.
     */
    public void startIntent(Context context, Class<?> cls, Bundle bundle) {
        mIntent = new Intent(context, cls);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        context.startActivity(mIntent);
    }


    public void startActivityForResult(Class<?> cls, int requestCode) {
        mIntent = new Intent(this, cls);
        startActivityForResult(mIntent, requestCode);
    }

    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        mIntent = new Intent(this, cls);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, requestCode);
    }


    /**
     * 默认点击返回触发的事件
     */
    @Override
    public void actionFinish(View v) {
        finish();
    }

    /**
     * Created on first use by any delegating method, including setContentView and onDestroy; this
     * activity is passed as both constructor arguments.
     */
    public BaseHelper getBaseHelper() {
        if (mBaseHelper == null) {
            mBaseHelper = new BaseHelper(this, this);
        }
        return mBaseHelper;
    }

    protected void showProgressDialog(String info) {
        // One dialog is created on first use and reused afterwards.
        if (mWaitPorgressDialog == null) {
            mWaitPorgressDialog = new ProgressDialog(this);
        }
        // A dialog that is already showing is dismissed and shown again with the new message, so
        // repeated calls leave a single dialog on screen.
        if (mWaitPorgressDialog.isShowing()) {
            mWaitPorgressDialog.dismiss();
        }
        mWaitPorgressDialog.setMessage(info);
        mWaitPorgressDialog.show();
    }

    protected void hideProgressDialog() {
        // Does nothing if showProgressDialog was never called.
        if (mWaitPorgressDialog != null) {
            mWaitPorgressDialog.dismiss();
        }
    }

}
