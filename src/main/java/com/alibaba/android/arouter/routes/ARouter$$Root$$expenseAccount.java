/*
 * Links the group name expense to ARouter$$Group$$expense in the caller's routes map, storing the
 * class itself rather than an instance.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$expenseAccount implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("expense", ARouter$$Group$$expense.class);
  }
}
