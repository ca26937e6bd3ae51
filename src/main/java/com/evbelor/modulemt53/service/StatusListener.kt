/*
 * Maps printer status codes from a status query into ordered broadcasts, one action per code, so
 * receivers learn the printer state. Each status is logged with its raw value before mapping. A
 * query failure becomes a separate error broadcast that carries its message under the msg extra.
 */
package com.evbelor.modulemt53.service

import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import callback.StatusCallback

class StatusListener(private val srv: MT53PrintService) :StatusCallback {
    override fun onStatus(status: Int) {
        LogUtils.d("getStatus---$status")
        // Codes 0 to 12 each select one action; for example 2 sends
        // ACTION_PRINTER_STATUS_paper_missing and 8 sends ACTION_PRINTER_STATUS_power_low. Any
        // other value is only logged and sends nothing. Action suffixes mix lower and upper case,
        // so receivers must match them exactly.
        when (status) {
            0 -> srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_standby"),null)
            1 -> srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_COVER_OPENED"),null)
            2 -> srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_paper_missing"),null)
            3 -> srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_ribbon_missing"),null)
            4 -> srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_data_error"),null)
            5 -> srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_paper_error"),null)
            6 -> srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_print_fail"),null)
            7 -> srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_ribbon_error"),null)
            8 -> srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_power_low"),null)
            9 -> srv.sendOrderedBroadcast( Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_printer_err"),null)
            10 -> srv.sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_headpiece_temperature_high"),null)
            11 -> srv.sendOrderedBroadcast( Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_battery_temperature_high"),null)
            12 -> srv.sendOrderedBroadcast( Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_carbon_not_match"),null)

        }
    }

    /**
     * Error broadcasts are ordered too, unlike the plain broadcasts that BatteryListener and
     * VersionListener send.
     */
    override fun onError(msg: String) {
        val intent = Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_error")
        intent.putExtra("msg", msg)
        srv.sendOrderedBroadcast(intent, null)
    }
}
