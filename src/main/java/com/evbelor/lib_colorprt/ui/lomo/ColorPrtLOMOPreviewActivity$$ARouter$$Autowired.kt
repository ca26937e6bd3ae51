/*
 * ARouter's autowiring calls inject with the activity and copies the route's extras into its
 * fields.
 */
package com.evbelor.lib_colorprt.ui.lomo

import com.alibaba.android.arouter.facade.template.ISyringe

/** Injects the "filePath" and "type" extras into [ColorPrtLOMOPreviewActivity]. */
class `ColorPrtLOMOPreviewActivity$$ARouter$$Autowired` : ISyringe {
  override fun inject(target: Any?) {
    val substitute = target as ColorPrtLOMOPreviewActivity
    substitute.filePath = substitute.intent.getStringExtra("filePath")
    // The !! throws if type is still null, so type needs a value before inject runs. Without the
    // extra, type keeps that value.
    substitute.type = substitute.intent.getIntExtra("type", substitute.type!!)
  }
}
