/*
 * Fills the two injectable fields of MT53PrintActivity from the Intent that started it: arTarget
 * from the Serializable extra "arTarget", and filePath from the String extra "filePath".
 */
package com.evbelor.modulemt53.ui.print

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.evbelor.lib_colorprt.widget.ar.ARTarget

class `MT53PrintActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(
            SerializationService::class.java
        )
        // The cast throws ClassCastException for any object other than MT53PrintActivity; if there
        // are no extras, or the key is missing, filePath keeps its current value.
        val target = `object` as MT53PrintActivity
        target.arTarget =
            target.intent.getSerializableExtra("arTarget") as ARTarget?
        target.filePath =
            if (target.intent.extras == null) target.filePath else target.intent.extras!!.getString(
                "filePath",
                target.filePath
            )
    }
}
