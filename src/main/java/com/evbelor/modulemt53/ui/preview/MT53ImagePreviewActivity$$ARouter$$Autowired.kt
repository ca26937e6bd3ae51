/*
 * Fills MT53ImagePreviewActivity.filePath from the launch extras when inject is called with that
 * activity. With no extras bundle or no "filePath" key, the field keeps its current value. Any
 * other target type makes the cast throw.
 */
package com.evbelor.modulemt53.ui.preview

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `MT53ImagePreviewActivity$$ARouter$$Autowired`: ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance()
            .navigation(SerializationService::class.java)
        val substitute: MT53ImagePreviewActivity = target as MT53ImagePreviewActivity
        val extras = substitute.getIntent().getExtras()
        substitute.filePath = if (null == extras) substitute.filePath else extras.getString(
            "filePath",
            substitute.filePath
        )

    }
}
