/*
 * Hands the print service's binder to the search activity once binding completes, casting it to
 * the service's PrintBinder type, while a disconnect changes nothing.
 */
package com.evbelor.modulemt53.ui.connect

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.evbelor.modulemt53.service.MT53PrintService

class ActivityServiceConnection(private val activity: MT53BluetoothSearchActivity) : ServiceConnection {

    override fun onServiceDisconnected(name: ComponentName?) {

    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        activity.setPrintService(service as MT53PrintService.PrintBinder)
    }

}
