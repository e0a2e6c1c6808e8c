package com.cydavio.library.mvp;

import com.hannesdorfmann.mosby3.mvp.MvpView;

/**
 * 所有 contract View 的父接口，BaseMvpActivity/BaseMvpFragment 已实现
 */
public interface BaseMvpView extends MvpView {

    void showLoadingDialog();

    void dissmissLoadingDialog();
}
