/*
 * Hooks an expense detail screen delegates to: it first receives the view and presenter, then is
 * called on a right click with no image, on share, around regenerate and for handler messages.
 */
package com.velbevio.expenseaccount.features.reimbursement;

import android.os.Message;

import com.velbevio.expenseaccount.features.reimbursement.adapter.PhotoAdapter;
import com.velbevio.expenseaccount.features.reimbursement.contract.ExpenseAccountDetailsContract;
import com.velbevio.expenseaccount.features.reimbursement.presenter.ExpenseAccountDetailsPresenter;
import com.velbevio.weinicaishuicommonbusiness.common.bean.Reimbursement;

public interface ExpenseDetailProxy {

    public void setView(ExpenseAccountDetailsContract.View view);
    public void setPresenter(ExpenseAccountDetailsPresenter presenter) ;
    //无图片时点击右侧后执行
    public void onRightClickWhenNoImg(Reimbursement mExpenseAccountDeatail);
    //分享
    public void share(String... photoList);

    public void doSomethingAfterRegenerate(ExpenseAccountDetailsPresenter presenter ,PhotoAdapter photoAdapter);

    /**
     * Returns a boolean check made when regenerate is clicked.
     */
    public boolean doSomethingCheckWhenClickRegenerate(PhotoAdapter photoAdapter) ;

    public void handleMessage(Message msg);

}
