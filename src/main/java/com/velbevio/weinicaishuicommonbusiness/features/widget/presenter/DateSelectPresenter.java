/*
 * Presenter with no behaviour of its own; all of it comes from RxPresenter, typed to the date
 * selection view.
 */
package com.velbevio.weinicaishuicommonbusiness.features.widget.presenter;

import com.cydavio.library.mvp.RxPresenter;
import com.velbevio.weinicaishuicommonbusiness.features.widget.contract.RangeDateSelectContract;

public class DateSelectPresenter extends RxPresenter<RangeDateSelectContract.View> implements RangeDateSelectContract.Presenter {
}
