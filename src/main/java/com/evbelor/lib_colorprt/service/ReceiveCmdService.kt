/*
 * onCreate registers a receiver for ACL disconnects, and onDestroy removes it. The receiver
 * compares each dropped device with the printer from ColorPrintUtil and sends the app broadcast
 * only on a match. Binding is refused, because onBind returns null.
 */
package com.evbelor.lib_colorprt.service

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.evbelor.lib_colorprt.utils.ColorPrintUtil

/**
 * Runs while the app runs and tells the print screens when the Bluetooth link to the current
 * printer drops, through the "bluetooth_disconnect" broadcast they listen for.
 */
class ReceiveCmdService : Service() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            val printer = ColorPrintUtil.getPrinter()
            // Devices are matched by MAC address. With no printer chosen, or no device in the
            // intent, nothing is sent.
            if (device != null && printer != null && device.address == printer.addr) {
                // setPackage keeps the broadcast within this app.
                sendBroadcast(Intent(ACTION_BLUETOOTH_DISCONNECT).setPackage(packageName))
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED))
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /**
         * Listeners must register for exactly this action string.
         */
        const val ACTION_BLUETOOTH_DISCONNECT = "com.prt.colorprt.service.bluetooth_disconnect"
    }
}
