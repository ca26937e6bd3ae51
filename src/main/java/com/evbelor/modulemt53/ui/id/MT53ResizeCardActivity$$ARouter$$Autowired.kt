/*
 * Copies launch extras into a MT53ResizeCardActivity's fields when inject is called with that
 * activity; any other target makes the cast throw. filePath keeps its current value when there is
 * no extras bundle or no "filePath" key.
 */
package com.evbelor.modulemt53.ui.id

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.evbelor.modulemt53.data.model.SelectSize

class `MT53ResizeCardActivity$$ARouter$$Autowired`: ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance()
            .navigation(SerializationService::class.java)
        val substitute: MT53ResizeCardActivity = target as MT53ResizeCardActivity
        val extras = substitute.getIntent().getExtras()
        substitute.filePath = if (null == extras) substitute.filePath else extras.getString(
            "filePath",
            substitute.filePath
        )
        // selectSize becomes null when the "selectsize" extra is missing.
        substitute.selectSize = substitute.getIntent().getSerializableExtra("selectsize") as SelectSize?

    }
}
