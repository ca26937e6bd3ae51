/*
 * Copies the route's intent extras into the matching fields of the ColorPrtARImagePreviewActivity
 * passed to inject, which casts its argument to that activity type.
 */
package com.evbelor.lib_colorprt.ui.ar

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/** Injects the @Autowired intent extras into [ColorPrtARImagePreviewActivity]. */
class `ColorPrtARImagePreviewActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(`object`: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val target = `object` as ColorPrtARImagePreviewActivity
    target.videoPath = target.intent.getStringExtra("videoPath")
    target.filePath = target.intent.getStringExtra("filePath")
    // For the three integer extras, the field's current value is the default, so an absent extra
    // keeps the 0 the activity declares. The !! requires that value to be non-null when inject
    // runs.
    target.videoWidth = target.intent.getIntExtra("videoWidth", target.videoWidth!!)
    target.videoHeight = target.intent.getIntExtra("videoHeight", target.videoHeight!!)
    target.videoDegree = target.intent.getIntExtra("videoDegree", target.videoDegree!!)
  }
}
