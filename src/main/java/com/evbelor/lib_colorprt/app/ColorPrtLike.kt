/*
 * Sets up the colorprt module when the app starts: it turns logging off, sets up AutoSize for
 * multiple processes, initialises LitePal, starts ReceiveCmdService and configures the Qiniu
 * uploader for zone2.
 */
package com.evbelor.lib_colorprt.app

import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.evbelor.base.app.BaseApp
import com.evbelor.lib_colorprt.service.ReceiveCmdService
import com.qiniu.android.common.FixedZone
import module.AppModule
import me.jessyan.autosize.AutoSize
import org.litepal.LitePal
import upload.QiniuUploader
import java.io.IOException

class ColorPrtLike : AppModule {
    @Throws(IOException::class)
    override fun onCreate(app: BaseApp) {
        LogUtils.getConfig()
            .setLogSwitch(false)

        AutoSize.initCompatMultiProcess(app)

        LitePal.initialize(app)

        app.startService(Intent(app, ReceiveCmdService::class.java))

        QiniuUploader.getInstance().init(app, FixedZone.zone2)
    }

    fun onStop() {
    }
}
