/*
 * Default hooks for the expense detail screen. They store the view and presenter they are given
 * and finish the view on a right click with no image; share, regenerate and handleMessage do
 * nothing.
 */
package com.velbevio.expenseaccount.features.reimbursement;

import android.os.Message;

import com.velbevio.expenseaccount.features.reimbursement.adapter.PhotoAdapter;
import com.velbevio.expenseaccount.features.reimbursement.contract.ExpenseAccountDetailsContract;
import com.velbevio.expenseaccount.features.reimbursement.presenter.ExpenseAccountDetailsPresenter;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;

public class ExpenseDetailProxyDefaultImpl implements ExpenseDetailProxy{

    public ExpenseAccountDetailsContract.View activityView;
    public ExpenseAccountDetailsPresenter mPresenter;

    @Override
    public void setView(ExpenseAccountDetailsContract.View view) {
        this.activityView = view;
    }

    @Override
    public void onRightClickWhenNoImg(Reimbursement mExpenseAccountDeatail) {
        // Uses the stored view, so setView must run first or this throws a NullPointerException.
        activityView.viewFinish();
    }

    @Override
    public void share(String... photoList) {

    }

    @Override
    public void setPresenter(ExpenseAccountDetailsPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void doSomethingAfterRegenerate(ExpenseAccountDetailsPresenter presenter, PhotoAdapter photoAdapter) {

    }

    @Override
    public boolean doSomethingCheckWhenClickRegenerate(PhotoAdapter photoAdapter) {
        // Always returns false, whatever adapter is passed.
        return false;
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
