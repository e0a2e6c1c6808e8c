/*
 * An eagerly created singleton of settings for creating an expense. The class never assigns its
 * fields, so from here the getters read null, null, false and null.
 */
package com.velbevio.expenseaccount.common;

import com.velbevio.expenseaccount.features.reimbursement.decorator.CreateExpenseDecorator;
import com.velbevio.expenseaccount.features.reimbursement.delegate.CreateExpenseDelegate;

/**
 * 报销模块配置：新建报销的代理、装饰和票据提示，本应用都不设置
 */
public class ExpenseConfig {

    /**
     * The instance is created when the class loads, and getInstance always returns it.
     */
    private static final ExpenseConfig instance = new ExpenseConfig();
    private CreateExpenseDelegate createExpenseDelegate;
    private CreateExpenseDecorator createExpenseDecorator;
    private boolean showTicketTip;
    private String ticketTipWord;

    public static ExpenseConfig getInstance() {
        return instance;
    }

    public CreateExpenseDelegate getCreateExpenseDelegate() {
        return createExpenseDelegate;
    }

    public CreateExpenseDecorator getCreateExpenseDecorator() {
        return createExpenseDecorator;
    }

    /**
     * This is false unless something outside this class sets the field.
     */
    public boolean getShowTicketTip() {
        return showTicketTip;
    }

    public String getTicketTipWord() {
        return ticketTipWord;
    }
}
