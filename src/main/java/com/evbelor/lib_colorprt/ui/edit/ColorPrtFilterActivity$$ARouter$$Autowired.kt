/*
 * Fills ColorPrtFilterActivity's routed fields from the intent that launched it.
 */
package com.evbelor.lib_colorprt.ui.edit

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ColorPrtFilterActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The target must be a ColorPrtFilterActivity, or this cast throws.
    val substitute = target as ColorPrtFilterActivity
    substitute.filePath = substitute.intent.getStringExtra("filePath")
    // When there is no keepSize extra, the field keeps its current value as the default.
    substitute.keepSize = substitute.intent.getBooleanExtra("keepSize", substitute.keepSize)
  }
}
