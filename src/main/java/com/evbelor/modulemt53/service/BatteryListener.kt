/*
 * Passes each battery reading from the printer to the app as a plain, unordered broadcast with the
 * reading text under the battery extra; onError sends nothing.
 */
package com.evbelor.modulemt53.service

import android.content.Intent
import callback.BatteryCallback

class BatteryListener(private val srv: MT53PrintService) :BatteryCallback{
    override fun onBattery(electricity: String) {
        val intent = Intent("com.evbelor.modulemt53.service.PRINTER_BATTERY")
        intent.putExtra("battery", electricity)
        srv.sendBroadcast(intent, null)
    }

    override fun onError(msg: String) {
    }
}
