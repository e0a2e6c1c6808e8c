/*
 * Registers the expense group's routes into the caller's atlas map, keyed by mixed-case path. Four
 * entries target activities and one targets a fragment. Each RouteMeta carries a lowercased path,
 * the group expense (the same name that ARouter$$Root$$expenseAccount maps to this class) and the
 * same -1 and Integer.MIN_VALUE final arguments.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velbevio.expenseaccount.features.MyExpenseAccountActivity;
import com.velbevio.expenseaccount.features.reimbursement.CreateExpenseAccountActivity;
import com.velbevio.expenseaccount.features.reimbursement.ExpenseAccountDetailsActivity;
import com.velbevio.expenseaccount.features.reimbursement.ExpenseAccountDetailsActivityDiscard;
import com.velbevio.expenseaccount.features.reimbursement.ExpenseAccountDetailsFragment;

import java.util.Map;

public class ARouter$$Group$$expense implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/expense/account", RouteMeta.build(RouteType.ACTIVITY, MyExpenseAccountActivity.class, "/expense/account", "expense", null, -1, Integer.MIN_VALUE));
    atlas.put("/expense/createExpense", RouteMeta.build(RouteType.ACTIVITY, CreateExpenseAccountActivity.class, "/expense/createexpense", "expense", null, -1, Integer.MIN_VALUE));
    // Extra maps are anonymous HashMap subclasses filled in an instance initializer; each key is
    // an extra name and each value an integer code, here 3 for push_status and 10 for
    // reimbursement_item.
    atlas.put("/expense/expenseDetail", RouteMeta.build(RouteType.ACTIVITY, ExpenseAccountDetailsActivityDiscard.class, "/expense/expensedetail", "expense", new java.util.HashMap<String, Integer>(){{put("extra:push_status", 3); put("extra:reimbursement_item", 10); }}, -1, Integer.MIN_VALUE));
    // RouteType.FRAGMENT marks a fragment target rather than an activity.
    atlas.put("/expense/expenseDetailFragment", RouteMeta.build(RouteType.FRAGMENT, ExpenseAccountDetailsFragment.class, "/expense/expensedetailfragment", "expense", null, -1, Integer.MIN_VALUE));
    atlas.put("/expense/oldExpenseAccountEdtail", RouteMeta.build(RouteType.ACTIVITY, ExpenseAccountDetailsActivity.class, "/expense/oldexpenseaccountedtail", "expense", new java.util.HashMap<String, Integer>(){{put("extra:reimbursement_item", 10); put("extra:ISNOT", 0); }}, -1, Integer.MIN_VALUE));
  }
}
