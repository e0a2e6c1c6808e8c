/*
 * Links the group name invoice to ARouter$$Group$$invoice in the caller's routes map, storing the
 * class itself rather than an instance.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$invoiceFolder implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("invoice", ARouter$$Group$$invoice.class);
  }
}
