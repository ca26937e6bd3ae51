/*
 * Fills MT53ConnectActivity's three routed fields from the Intent that launched it, when ARouter
 * calls inject with that activity. filePath and goBack keep their current values when their keys
 * are missing. arTarget becomes null when its key is missing.
 */
package com.evbelor.modulemt53.ui.connect

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.evbelor.lib_colorprt.widget.ar.ARTarget

class `MT53ConnectActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val target = `object` as MT53ConnectActivity
        // An Intent with no extras returns a null bundle, so the bundle is checked before the
        // string is read.
        target.filePath = if (null == target.intent.extras) target.filePath else target.intent.extras!!.getString("filePath", target.filePath)
        target.goBack = target.intent.getBooleanExtra(
            "goBack", target.goBack
        )
        target.arTarget = target.intent
            .getSerializableExtra("arTarget") as ARTarget?
    }
}
