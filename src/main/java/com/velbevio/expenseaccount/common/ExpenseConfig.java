package com.velbevio.expenseaccount.common;

import com.velbevio.expenseaccount.features.reimbursement.decorator.CreateExpenseDecorator;
import com.velbevio.expenseaccount.features.reimbursement.delegate.CreateExpenseDelegate;

/**
 * 报销模块配置，应用可替换新建报销的代理和装饰，默认都为空
 */
public class ExpenseConfig {

    private static volatile ExpenseConfig instance;
    private CreateExpenseDelegate createExpenseDelegate;
    private CreateExpenseDecorator createExpenseDecorator;
    private boolean showTicketTip;
    private String ticketTipWord;

    public static ExpenseConfig getInstance() {
        if (instance == null) {
            synchronized (ExpenseConfig.class) {
                if (instance == null) {
                    instance = new ExpenseConfig();
                }
            }
        }
        return instance;
    }

    public CreateExpenseDelegate getCreateExpenseDelegate() {
        return createExpenseDelegate;
    }

    public CreateExpenseDecorator getCreateExpenseDecorator() {
        return createExpenseDecorator;
    }

    public boolean getShowTicketTip() {
        return showTicketTip;
    }

    public String getTicketTipWord() {
        return ticketTipWord;
    }
}
