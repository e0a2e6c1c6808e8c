/*
 * Presenter for ReviewContract with no behaviour of its own; everything it has comes from
 * RxPresenter.
 */
package com.velbevio.expenseaccount.features.audit.presenter;

import com.cydavio.library.mvp.RxPresenter;
import com.velbevio.expenseaccount.features.audit.contract.ReviewContract;

public class ReviewPresenter extends RxPresenter<ReviewContract.View> implements ReviewContract.Presenter {

}
