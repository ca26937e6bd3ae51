/*
 * Fills a ColorPrtCutActivity's filePath, width and height from its launching intent's extras of
 * the same names. If width or height is missing, the field keeps its current value.
 */
package com.evbelor.lib_colorprt.ui.edit

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

import com.alibaba.android.arouter.launcher.ARouter

class `ColorPrtCutActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a ColorPrtCutActivity; a null target fails on the next line.
        val substitute = target as ColorPrtCutActivity?
        substitute!!.filePath = substitute.intent.getStringExtra("filePath")
        substitute.width = substitute.intent.getIntExtra("width", substitute.width)
        substitute.height = substitute.intent.getIntExtra("height", substitute.height)
    }
}
