package com.evbelor.module.image.ui

import com.alibaba.android.arouter.facade.template.ISyringe

class `AdjustmentActivity$$ARouter$$Autowired` : ISyringe {

    override fun inject(target: Any?) {
        val substitute = target as AdjustmentActivity
        val extras = substitute.intent.extras
        // Without extras, or without a key, the field keeps its current value.
        substitute.sourcePath = if (null == extras) substitute.sourcePath else extras.getString("SourcePath", substitute.sourcePath)
        substitute.keepSize = substitute.intent.getBooleanExtra("KeepSize", substitute.keepSize)
    }
}
