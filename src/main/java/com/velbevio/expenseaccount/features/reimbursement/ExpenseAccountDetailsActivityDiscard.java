/*
 * Same detail screen, but after the base setup creates the fragment it also passes the intent's
 * push_status, default 0.
 */
package com.velbevio.expenseaccount.features.reimbursement;

/**
 * 旧版报销单详情入口(/expense/expenseDetail)，承载同一个详情fragment，并带上推送状态
 */
public class ExpenseAccountDetailsActivityDiscard extends ExpenseAccountDetailsActivity {

    @Override
    public void initView() {
        super.initView();
        mFragment.mPushStatus = getIntent().getIntExtra("extra:push_status", 0);
    }
}
