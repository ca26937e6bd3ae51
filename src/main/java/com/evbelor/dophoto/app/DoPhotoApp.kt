/*
 * Application entry that stores the app context globally, then runs startup and screen-adaptation
 * setup.
 */
package com.evbelor.dophoto.app

import android.content.Context
import com.evbelor.base.app.BaseApp
import me.jessyan.autosize.AutoSize
import startup.AppStartup
import kotlin.properties.Delegates

class DoPhotoApp : BaseApp() {
    companion object {
        /**
         * Reading this before onCreate assigns it throws IllegalStateException.
         */
        var CONTEXT: Context by Delegates.notNull()
    }

    override fun onCreate() {
        super.onCreate()

        CONTEXT = applicationContext

        AppStartup.init(this)

        AutoSize.initCompatMultiProcess(this)//Autosize适配
    }
}
