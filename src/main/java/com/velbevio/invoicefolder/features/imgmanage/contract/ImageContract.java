/*
 * Empty view and presenter interfaces that pair ImagePresenter with the image viewer page.
 */
package com.velbevio.invoicefolder.features.imgmanage.contract;

import com.cydavio.library.mvp.BaseMvpView;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;

/**
 * 图片浏览页（ImageFragment）的 MVP 约定
 */
public interface ImageContract {

    interface View extends BaseMvpView {
    }

    interface Presenter extends MvpPresenter<View> {
    }
}
