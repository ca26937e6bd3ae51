/*
 * Copies the route's "filePath" extra into the activity when ARouter's autowiring calls inject.
 */
package com.evbelor.lib_colorprt.ui.video

import com.alibaba.android.arouter.facade.template.ISyringe

/** Injects the "filePath" extra into [ColorPrtVideoCutActivity.path]. */
class `ColorPrtVideoCutActivity$$ARouter$$Autowired` : ISyringe {
  override fun inject(target: Any?) {
    val substitute = target as ColorPrtVideoCutActivity
    // A missing extra leaves path as it was, instead of writing null.
    substitute.intent.getStringExtra("filePath")?.let { substitute.path = it }
  }
}
