/*
 * Collects a presenter's RxJava subscriptions and disposes them all when the view detaches, so
 * streams stop delivering to a gone view.
 */
package com.cydavio.library.mvp;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 保存订阅，界面解绑时取消
 */
public class RxPresenter<V extends MvpView> extends MvpBasePresenter<V> {

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    protected void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    @Override
    public void detachView() {
        super.detachView();
        // clear disposes every held subscription but, unlike dispose, leaves the container usable
        // for a view that attaches again.
        mDisposables.clear();
    }
}
