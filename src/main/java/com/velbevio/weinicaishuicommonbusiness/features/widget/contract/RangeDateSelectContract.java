/*
 * Empty view and presenter contracts that only tie the date selection screen to the shared MVP
 * base types.
 */
package com.velbevio.weinicaishuicommonbusiness.features.widget.contract;

import com.cydavio.library.mvp.BaseMvpView;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;

/**
 * 日期选择界面的 MVP 约定，选择在界面内完成，没有自己的方法
 */
public interface RangeDateSelectContract {

    interface View extends BaseMvpView {
    }

    interface Presenter extends MvpPresenter<View> {
    }
}
