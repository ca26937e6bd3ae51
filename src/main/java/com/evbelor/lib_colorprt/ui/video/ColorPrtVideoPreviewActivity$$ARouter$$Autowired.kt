/*
 * ARouter's autowiring calls inject with the activity and copies the route's extras into its
 * @Autowired fields.
 */
package com.evbelor.lib_colorprt.ui.video

import com.alibaba.android.arouter.facade.template.ISyringe

/** Injects the route extras into [ColorPrtVideoPreviewActivity]; absent sizes keep 0. */
class `ColorPrtVideoPreviewActivity$$ARouter$$Autowired` : ISyringe {
  override fun inject(target: Any?) {
    val substitute = target as ColorPrtVideoPreviewActivity
    // videoPath becomes null when the extra is absent.
    substitute.videoPath = substitute.intent.getStringExtra("videoPath")
    // Each field's current value is passed as the default, so only an extra the route actually
    // carried changes it. videoDegree works the same way.
    substitute.videoWidth = substitute.intent.getIntExtra("videoWidth", substitute.videoWidth)
    substitute.videoHeight = substitute.intent.getIntExtra("videoHeight", substitute.videoHeight)
    substitute.videoDegree = substitute.intent.getIntExtra("videoDegree", substitute.videoDegree)
  }
}
