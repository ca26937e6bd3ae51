/*
 * Adds the Image group to the router's group index. The key Image matches the first segment of the
 * /Image/AdjustView path that ARouter$$Group$$Image registers.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$module_image implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("Image", ARouter$$Group$$Image.class);
  }
}
