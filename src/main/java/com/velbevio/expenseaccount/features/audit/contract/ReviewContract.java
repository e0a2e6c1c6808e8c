/*
 * Pairs a view and a presenter for MVP wiring; neither interface adds methods beyond its base
 * type.
 */
package com.velbevio.expenseaccount.features.audit.contract;

import com.cydavio.library.mvp.BaseMvpView;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;

/**
 * 预审结果
 */
public interface ReviewContract {

    interface View extends BaseMvpView {

    }

    interface Presenter extends MvpPresenter<View> {

    }
}
