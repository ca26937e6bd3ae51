/*
 * Fills the router's path table with the one route of the Image group, mapping /Image/AdjustView
 * to AdjustmentActivity.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.evbelor.module.image.ui.AdjustmentActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$Image implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The key keeps its mixed case while the stored path is lower-cased, and the map pairs each
    // extra name with an integer type code.
    atlas.put("/Image/AdjustView", RouteMeta.build(RouteType.ACTIVITY, AdjustmentActivity.class, "/image/adjustview", "image", new HashMap<String, Integer>() {{put("SourcePath", 8); put("KeepSize", 0); }}, -1, Integer.MIN_VALUE));
  }
}
