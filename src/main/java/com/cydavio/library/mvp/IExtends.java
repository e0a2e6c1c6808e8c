/*
 * Hooks a screen supplies: its layout id, its setup steps and a finish click handler.
 */
package com.cydavio.library.mvp;

import android.view.View;

/**
 * BaseMvpActivity 子类实现的界面步骤
 */
public interface IExtends {

    int getLayoutId();

    void initVariable();

    void initView();

    void initData();

    void actionFinish(View v);
}
