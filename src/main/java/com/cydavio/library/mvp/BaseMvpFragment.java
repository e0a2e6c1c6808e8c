/*
 * An abstract Mosby MVP fragment that runs initVariable when it is created, then on each view
 * creation inflates getLayoutResId, binds ButterKnife, can register with EventBus, and calls
 * initView, lazyLoad and initData. The isPrepared, isVisible and isFirstLoad flags gate lazyLoad
 * so that it gets past its check at most once per created view, and only after the view exists and
 * while the fragment is visible through the pager hint or through show and hide. Loading
 * indicators work as in the activity base class, with a custom GIF dialog or a QMUI tip dialog
 * chosen by PublicConfig.
 */
package com.cydavio.library.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cydavio.library.R;
import com.cydavio.library.config.PublicConfig;
import com.cydavio.library.config.PublicConst;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * MVP父类: view binding, optional EventBus registration, a once-per-view lazy load, and loading
 * dialogs.
 */
public abstract class BaseMvpFragment<V extends MvpView, P extends MvpPresenter<V>> extends MvpFragment<V, P> {
    Unbinder unbinder;
    protected LayoutInflater inflater;
    protected String fragmentTitle;
    protected final String TAG = this.getClass().getSimpleName();
    private boolean isFirstLoad = true;
    protected AlertDialog dialog;
    protected QMUITipDialog qmuiTipDialog;
    private boolean isPrepared;
    private boolean isVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        // Reset on every view creation, so a fragment whose view is rebuilt, for example when it
        // returns from the back stack, gets another lazy load.
        this.isFirstLoad = true;
        View view = inflater.inflate(getLayoutResId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        if (isBindEventBus())
            EventBus.getDefault().register(this);
        // Set before initView and lazyLoad and never set back to false in this class.
        isPrepared = true;
        initView(view);
        // Passes only if a visibility callback already set isVisible; in a ViewPager,
        // setUserVisibleHint(true) arrives before onCreateView, so the earlier call from onVisible
        // fails on isPrepared and this call passes. A fragment that gets neither callback keeps
        // isVisible false and never passes.
        lazyLoad();
        initData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getUserVisibleHint is read after super has stored the value, so it matches
        // isVisibleToUser.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected final View findViewById(int id) {
        // Valid only while the view exists, because getView() returns null before onCreateView
        // returns and after the view is destroyed.
        return getView().findViewById(id);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Called when a FragmentTransaction shows or hides this fragment, as opposed to the pager
        // hint above.
        if (!hidden) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {

    }

    protected void lazyLoad() {
        // Example: with the view created and visible, the first call passes and sets isFirstLoad
        // to false, so a later hide and show returns here early. The base method only checks and
        // clears the flag.
        if (!isPrepared || !isVisible || !isFirstLoad) {
            return;
        }
        isFirstLoad = false;
    }

    public String getTitle() {
        // A null or empty title gives "".
        return TextUtils.isEmpty(fragmentTitle) ? "" : fragmentTitle;
    }

    public void setTitle(String tab) {
        this.fragmentTitle = tab;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set in onCreateView, so this assumes a view was created.
        unbinder.unbind();
        if (isBindEventBus())
            EventBus.getDefault().unregister(this);
    }

    public void showLoadingDialog() {
        if (PublicConfig.getInstance().getLoadingType() == PublicConst.CUSTOM_LOADING) {
            // Unlike the tip dialog branch, the custom dialog is rebuilt on every call, unless the
            // one in the field is still showing.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            // getContext() is used for both inflation and the dialog, so this method needs the
            // fragment to be attached.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.common_loading_view, null);
            //加载自定义gif
            if (PublicConfig.getInstance().getLoadingGif() != -1) {
                GifImageView gifImageView = view.findViewById(R.id.iv_loading);
                gifImageView.setImageResource(PublicConfig.getInstance().getLoadingGif());//为自定义gif
                GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
                gifDrawable.setLoopCount(0);
            }
            // A new dialog replaces the field, and any earlier dialog that is not showing is
            // simply dropped.
            dialog = new AlertDialog.Builder(getContext()).setView(view).create();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            dialog.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);
            dialog.show();
        } else {
            // Built once with fixed text; showLoadingDialog(String) replaces this field, so later
            // calls here show that message instead.
            if (qmuiTipDialog == null)
                qmuiTipDialog = new QMUITipDialog.Builder(getContext())
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                        .setTipWord("正在加载")
                        .create();
            if (qmuiTipDialog != null && !qmuiTipDialog.isShowing()) {
                qmuiTipDialog.show();
            }
        }
    }

    public void showLoadingDialog(String msg) {
        if (qmuiTipDialog != null && qmuiTipDialog.isShowing()) {
            qmuiTipDialog.dismiss();
        }
        // Any earlier tip dialog is dismissed first, so only the new message is on screen.
        qmuiTipDialog = new QMUITipDialog.Builder(getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        if (qmuiTipDialog != null && !qmuiTipDialog.isShowing()) {
            qmuiTipDialog.show();
        }
    }

    /**
     * 让loading消失
     */
    public void dissmissLoadingDialog() {
        // Both dialogs are checked because which one is showing depends on the loading type and on
        // the overload that was called.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (qmuiTipDialog != null && qmuiTipDialog.isShowing()) {
            qmuiTipDialog.dismiss();
        }
    }

    public abstract int getLayoutResId();

    protected abstract void initView(View view);

    protected abstract void initData();

    /**
     * Called once from onCreate, while initView and initData run again each time the view is
     * recreated.
     */
    protected abstract void initVariable();

    /**
     * 如果需要注册EventBus复写并返回true
     */
    protected boolean isBindEventBus() {
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; subclasses override this to handle results.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
