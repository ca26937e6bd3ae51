/*
 * Fills the router's path table with the thirteen activity routes of the colorprt group whenever
 * the router asks this group to load. Each entry maps a /colorprt/ path key to a RouteMeta that
 * holds the activity class, a lower-cased copy of the path, the group name, and either null or a
 * map from extra names to integer type codes. put replaces any earlier value stored under the same
 * key, so the keys here must stay distinct, and all thirteen currently are.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.evbelor.lib_colorprt.ui.ar.ColorPrtARHistoryActivity;
import com.evbelor.lib_colorprt.ui.ar.ColorPrtARImagePreviewActivity;
import com.evbelor.lib_colorprt.ui.ar.ColorPrtARScanActivity;
import com.evbelor.lib_colorprt.ui.ar.ColorPrtARVideoPreviewActivity;
import com.evbelor.lib_colorprt.ui.edit.ColorPrtCutActivity;
import com.evbelor.lib_colorprt.ui.edit.ColorPrtFilterActivity;
import com.evbelor.lib_colorprt.ui.feedback.FeedbackActivity;
import com.evbelor.lib_colorprt.ui.lomo.ColorPrtLOMOActivity;
import com.evbelor.lib_colorprt.ui.lomo.ColorPrtLOMOPreviewActivity;
import com.evbelor.lib_colorprt.ui.scan.ScanAuthCodeActivity;
import com.evbelor.lib_colorprt.ui.video.ColorPrtVideoCutActivity;
import com.evbelor.lib_colorprt.ui.video.ColorPrtVideoPreviewActivity;
import com.evbelor.lib_colorprt.ui.web.WebActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$colorprt implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Routes with null in the extras slot declare no named extras.
    atlas.put("/colorprt/ColorPrtARHistoryActivity", RouteMeta.build(RouteType.ACTIVITY, ColorPrtARHistoryActivity.class, "/colorprt/colorprtarhistoryactivity", "colorprt", null, -1, Integer.MIN_VALUE));
    // Declares both videoPath and filePath plus three video size extras. videoWidth, videoHeight
    // and videoDegree carry the same code 3 as on the ColorPrtVideoPreviewActivity route.
    atlas.put("/colorprt/ColorPrtARImagePreviewActivity", RouteMeta.build(RouteType.ACTIVITY, ColorPrtARImagePreviewActivity.class, "/colorprt/colorprtarimagepreviewactivity", "colorprt", new HashMap<String, Integer>() {{put("videoWidth", 3); put("videoPath", 8); put("filePath", 8); put("videoHeight", 3); put("videoDegree", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/colorprt/ColorPrtARScanActivity", RouteMeta.build(RouteType.ACTIVITY, ColorPrtARScanActivity.class, "/colorprt/colorprtarscanactivity", "colorprt", null, -1, Integer.MIN_VALUE));
    // target is the only extra here, and its code matches arTarget on the mt53 connect and print
    // routes.
    atlas.put("/colorprt/ColorPrtARVideoPreviewActivity", RouteMeta.build(RouteType.ACTIVITY, ColorPrtARVideoPreviewActivity.class, "/colorprt/colorprtarvideopreviewactivity", "colorprt", new HashMap<String, Integer>() {{put("target", 9); }}, -1, Integer.MIN_VALUE));
    atlas.put("/colorprt/ColorPrtCutActivity", RouteMeta.build(RouteType.ACTIVITY, ColorPrtCutActivity.class, "/colorprt/colorprtcutactivity", "colorprt", new HashMap<String, Integer>() {{put("filePath", 8); put("width", 3); put("height", 3); }}, -1, Integer.MIN_VALUE));
    // Extra names are case-sensitive. This route declares keepSize, while the Image group's
    // AdjustView route declares KeepSize, both with code 0.
    atlas.put("/colorprt/ColorPrtFilterActivity", RouteMeta.build(RouteType.ACTIVITY, ColorPrtFilterActivity.class, "/colorprt/colorprtfilteractivity", "colorprt", new HashMap<String, Integer>() {{put("filePath", 8); put("keepSize", 0); }}, -1, Integer.MIN_VALUE));
    atlas.put("/colorprt/ColorPrtLOMOActivity", RouteMeta.build(RouteType.ACTIVITY, ColorPrtLOMOActivity.class, "/colorprt/colorprtlomoactivity", "colorprt", null, -1, Integer.MIN_VALUE));
    atlas.put("/colorprt/ColorPrtLOMOPreviewActivity", RouteMeta.build(RouteType.ACTIVITY, ColorPrtLOMOPreviewActivity.class, "/colorprt/colorprtlomopreviewactivity", "colorprt", new HashMap<String, Integer>() {{put("filePath", 8); put("type", 3); }}, -1, Integer.MIN_VALUE));
    // Only filePath is declared here, with no width or height extras, unlike the cut route above.
    atlas.put("/colorprt/ColorPrtVideoCutActivity", RouteMeta.build(RouteType.ACTIVITY, ColorPrtVideoCutActivity.class, "/colorprt/colorprtvideocutactivity", "colorprt", new HashMap<String, Integer>() {{put("filePath", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/colorprt/ColorPrtVideoPreviewActivity", RouteMeta.build(RouteType.ACTIVITY, ColorPrtVideoPreviewActivity.class, "/colorprt/colorprtvideopreviewactivity", "colorprt", new HashMap<String, Integer>() {{put("videoWidth", 3); put("videoHeight", 3); put("videoDegree", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/colorprt/FeedbackActivity", RouteMeta.build(RouteType.ACTIVITY, FeedbackActivity.class, "/colorprt/feedbackactivity", "colorprt", null, -1, Integer.MIN_VALUE));
    atlas.put("/colorprt/ScanAuthCodeActivity", RouteMeta.build(RouteType.ACTIVITY, ScanAuthCodeActivity.class, "/colorprt/scanauthcodeactivity", "colorprt", null, -1, Integer.MIN_VALUE));
    // Both title and url carry code 8, the same code that every filePath entry in this group uses.
    atlas.put("/colorprt/WebActivity", RouteMeta.build(RouteType.ACTIVITY, WebActivity.class, "/colorprt/webactivity", "colorprt", new HashMap<String, Integer>() {{put("title", 8); put("url", 8); }}, -1, Integer.MIN_VALUE));
  }
}
