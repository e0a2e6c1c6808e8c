/*
 * Holds per-activity state for a base activity. init adds the extension object to BaseUtils'
 * shared list, and onDestory removes it. Views and images passed to addProgressView and
 * addProgressImage are shown or hidden together, and the images spin while loading is shown.
 * finish(delay) posts the activity's finish to the main-thread handler, and onDestory cancels any
 * pending run, so onDestory must be the last call.
 */
package com.cydavio.library.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseFragmentActivity 的加载视图、广播注册和延时关闭
 */
public class BaseHelper {

    private final IBaseActivityExtend mExtend;
    private final List<View> mProgressViews = new ArrayList<>();
    private final List<ImageView> mProgressImages = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The same Runnable instance is posted and removed, so removeCallbacks in onDestory can cancel
     * every delayed finish still pending.
     */
    private final Runnable mFinishRunnable;

    public BaseHelper(Activity activity, IBaseActivityExtend extend) {
        mExtend = extend;
        // The method reference holds the activity until the posted run executes or is removed.
        mFinishRunnable = activity::finish;
    }

    /**
     * 界面设置后调用：登记界面以接收广播
     */
    public void init() {
        BaseUtils.register(mExtend);
    }

    public void showLoadingProgress() {
        // The list is copied into an array to fit the varargs of showProgress, so only views added
        // before this call are shown.
        showProgress(mProgressViews.toArray(new View[0]));
        for (ImageView image : mProgressImages) {
            image.setVisibility(View.VISIBLE);
            // The pivot is 0.5 of the image's own size on both axes, so it turns about its centre:
            // one full 0–360 turn each 1000 ms, linear, repeating until clearAnimation.
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            image.startAnimation(rotate);
        }
    }

    public void showProgress(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadingProgress() {
        dismissProgress(mProgressViews.toArray(new View[0]));
        for (ImageView image : mProgressImages) {
            // The infinite rotation keeps running unless it is cleared, so it is stopped before
            // the image is hidden.
            image.clearAnimation();
            image.setVisibility(View.GONE);
        }
    }

    public void dismissProgress(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public void addProgressView(View view) {
        mProgressViews.add(view);
    }

    public void addProgressImage(ImageView view) {
        mProgressImages.add(view);
    }

    public void finish(long delay) {
        // The delay is in milliseconds. Each call posts another run, and all pending runs are
        // dropped by onDestory.
        mHandler.postDelayed(mFinishRunnable, delay);
    }

    public void onDestory() {
        // This keeps a delayed finish from running on an activity that is already destroyed.
        mHandler.removeCallbacks(mFinishRunnable);
        for (ImageView image : mProgressImages) {
            image.clearAnimation();
        }
        BaseUtils.unregister(mExtend);
    }
}
