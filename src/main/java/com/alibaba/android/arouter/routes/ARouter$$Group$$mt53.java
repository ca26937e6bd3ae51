/*
 * Loads the ten activity routes of the mt53 group into the router's path table, keyed by their
 * /mt53/ paths. Each RouteMeta holds the activity class, a lower-cased path, the group name, and
 * either null or a map from extra names to type codes. A null map means the route declares no
 * extras.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.evbelor.modulemt53.ui.MT53MainActivity;
import com.evbelor.modulemt53.ui.connect.MT53BluetoothSearchActivity;
import com.evbelor.modulemt53.ui.connect.MT53ConnectActivity;
import com.evbelor.modulemt53.ui.id.MT53CardPreviewActivity;
import com.evbelor.modulemt53.ui.id.MT53IdCardActivity;
import com.evbelor.modulemt53.ui.id.MT53ResizeCardActivity;
import com.evbelor.modulemt53.ui.preview.MT53ImagePreviewActivity;
import com.evbelor.modulemt53.ui.print.MT53PrintActivity;
import com.evbelor.modulemt53.ui.setting.MT53ConnectConfigActivity;
import com.evbelor.modulemt53.ui.setting.MT53SettingActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$mt53 implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Routes without extras pass null rather than an empty map.
    atlas.put("/mt53/MT53BluetoothSearchActivity", RouteMeta.build(RouteType.ACTIVITY, MT53BluetoothSearchActivity.class, "/mt53/mt53bluetoothsearchactivity", "mt53", null, -1, Integer.MIN_VALUE));
    atlas.put("/mt53/MT53CardPreviewActivity", RouteMeta.build(RouteType.ACTIVITY, MT53CardPreviewActivity.class, "/mt53/mt53cardpreviewactivity", "mt53", null, -1, Integer.MIN_VALUE));
    // The connect route declares goBack, filePath and arTarget. The last two repeat the print
    // route's extras with the same codes.
    atlas.put("/mt53/MT53ConnectActivity", RouteMeta.build(RouteType.ACTIVITY, MT53ConnectActivity.class, "/mt53/mt53connectactivity", "mt53", new HashMap<String, Integer>() {{put("goBack", 0); put("filePath", 8); put("arTarget", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/mt53/MT53ConnectConfigActivity", RouteMeta.build(RouteType.ACTIVITY, MT53ConnectConfigActivity.class, "/mt53/mt53connectconfigactivity", "mt53", null, -1, Integer.MIN_VALUE));
    atlas.put("/mt53/MT53IdCardActivity", RouteMeta.build(RouteType.ACTIVITY, MT53IdCardActivity.class, "/mt53/mt53idcardactivity", "mt53", null, -1, Integer.MIN_VALUE));
    atlas.put("/mt53/MT53MainActivity", RouteMeta.build(RouteType.ACTIVITY, MT53MainActivity.class, "/mt53/mt53mainactivity", "mt53", null, -1, Integer.MIN_VALUE));
    atlas.put("/mt53/MT53PrintActivity", RouteMeta.build(RouteType.ACTIVITY, MT53PrintActivity.class, "/mt53/mt53printactivity", "mt53", new HashMap<String, Integer>() {{put("filePath", 8); put("arTarget", 9); }}, -1, Integer.MIN_VALUE));
    // selectsize shares code 9 with arTarget, while filePath keeps the code 8 used for it
    // everywhere in this group.
    atlas.put("/mt53/MT53ResizeCardActivity", RouteMeta.build(RouteType.ACTIVITY, MT53ResizeCardActivity.class, "/mt53/mt53resizecardactivity", "mt53", new HashMap<String, Integer>() {{put("filePath", 8); put("selectsize", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/mt53/MT53SettingActivity", RouteMeta.build(RouteType.ACTIVITY, MT53SettingActivity.class, "/mt53/mt53settingactivity", "mt53", null, -1, Integer.MIN_VALUE));
    // This key starts with a lower-case mt53, unlike its class name and the other keys, so callers
    // must use exactly /mt53/mt53ImagePreviewActivity.
    atlas.put("/mt53/mt53ImagePreviewActivity", RouteMeta.build(RouteType.ACTIVITY, MT53ImagePreviewActivity.class, "/mt53/mt53imagepreviewactivity", "mt53", new HashMap<String, Integer>() {{put("filePath", 8); }}, -1, Integer.MIN_VALUE));
  }
}
