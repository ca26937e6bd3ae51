/*
 * ARouter's autowiring calls inject with the activity. Any other type fails the cast.
 */
package com.evbelor.lib_colorprt.ui.ar

import com.alibaba.android.arouter.facade.template.ISyringe
import com.evbelor.lib_colorprt.widget.ar.ARTarget

/** Injects the "target" extra into [ColorPrtARVideoPreviewActivity]. */
class `ColorPrtARVideoPreviewActivity$$ARouter$$Autowired` : ISyringe {
  override fun inject(target: Any?) {
    val substitute = target as ColorPrtARVideoPreviewActivity
    // A missing "target" extra sets mARTarget to null, replacing any earlier value.
    substitute.mARTarget = substitute.intent.getSerializableExtra("target") as ARTarget?
  }
}
