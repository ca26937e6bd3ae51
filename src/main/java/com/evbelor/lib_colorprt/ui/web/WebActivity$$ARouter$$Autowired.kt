/*
 * Copies the "url" and "title" string extras from a WebActivity's launching intent into its url
 * and title fields, after looking up ARouter's SerializationService.
 */
package com.evbelor.lib_colorprt.ui.web

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(target: Any?) {
    serializationService =
        ARouter.getInstance().navigation(SerializationService::class.java)
    // A null target, or one that is not a WebActivity, fails at this cast or at the !! below.
    val substitute = target as WebActivity?
    substitute!!.url = substitute.intent.getStringExtra("url")
    substitute.title = substitute.intent.getStringExtra("title")

  }
}
