/*
 * Registers the activity routes of ARouter group "dophoto". When a path in this group is first
 * needed, ARouter calls loadInto, which adds one RouteMeta per path, keyed by that path, to the
 * shared route map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.evbelor.dophoto.ui.GuideActivity;
import com.evbelor.dophoto.ui.SelectPrinterActivity;
import com.evbelor.dophoto.ui.SplashActivity;

import java.util.Map;

public class ARouter$$Group$$dophoto implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each key starts with "/dophoto/", which places it in this group, and maps to an activity
    // class. The null argument records no parameter types, so nothing is injected for these
    // routes.
    atlas.put("/dophoto/GuideActivity", RouteMeta.build(RouteType.ACTIVITY, GuideActivity.class, "/dophoto/guideactivity", "dophoto", null, -1, Integer.MIN_VALUE));
    atlas.put("/dophoto/SelectPrinterActivity", RouteMeta.build(RouteType.ACTIVITY, SelectPrinterActivity.class, "/dophoto/selectprinteractivity", "dophoto", null, -1, Integer.MIN_VALUE));
    atlas.put("/dophoto/SplashActivity", RouteMeta.build(RouteType.ACTIVITY, SplashActivity.class, "/dophoto/splashactivity", "dophoto", null, -1, Integer.MIN_VALUE));
  }
}
