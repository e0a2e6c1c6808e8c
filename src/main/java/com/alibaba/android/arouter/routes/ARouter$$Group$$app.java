/*
 * Registers the app group's routes: loadInto puts three path keys into the caller's atlas, each
 * mapped to a RouteMeta naming an activity class, a lowercased path, the group app and a map from
 * extra names to integer codes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.velbevio.guotou.features.webview.HeGeReviewActivity;
import com.velbevio.guotou.features.webview.NextWVActivity;
import com.velbevio.guotou.features.webview.WebViewActivity;

import java.util.Map;

public class ARouter$$Group$$app implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its case while the stored path is lowercased, so /app/HeGeReviewActivity is
    // stored as /app/hegereviewactivity.
    atlas.put("/app/HeGeReviewActivity", RouteMeta.build(RouteType.ACTIVITY, HeGeReviewActivity.class, "/app/hegereviewactivity", "app", new java.util.HashMap<String, Integer>(){{put("extra:idididi", 8); }}, -1, Integer.MIN_VALUE));
    // Null here means no extras are listed.
    atlas.put("/app/main", RouteMeta.build(RouteType.ACTIVITY, WebViewActivity.class, "/app/main", "app", null, -1, Integer.MIN_VALUE));
    atlas.put("/app/nextWebView", RouteMeta.build(RouteType.ACTIVITY, NextWVActivity.class, "/app/nextwebview", "app", new java.util.HashMap<String, Integer>(){{put("extra:url", 8); }}, -1, Integer.MIN_VALUE));
  }
}
