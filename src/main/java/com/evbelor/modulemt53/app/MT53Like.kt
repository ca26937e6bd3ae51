/*
 * Registers as an app module whose onCreate sets up MT53Helper with the app, then AutoSize in
 * multi-process mode.
 */
package com.evbelor.modulemt53.app

import com.evbelor.base.app.BaseApp
import com.evbelor.mt53lib.MT53Helper
import module.AppModule
import me.jessyan.autosize.AutoSize

class MT53Like : AppModule {
    override fun onCreate(app: BaseApp) {
        MT53Helper.init(app)
        AutoSize.initCompatMultiProcess(app)
    }
}
