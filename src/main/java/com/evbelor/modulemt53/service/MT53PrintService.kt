/*
 * Bound service that lets clients drive a printer through MT53Helper and learn outcomes from
 * broadcasts rather than return values. A client binds, receives the PrintBinder and calls its
 * methods; each query hands MT53Helper a listener built on this service, and that listener turns
 * callback results into broadcasts. Connecting stores the printer record for later use, printing
 * reports send success or failure, and firmware updates run on a background executor with progress
 * broadcasts. The binder's progress field is the only state its methods share.
 */
package com.evbelor.modulemt53.service

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.Binder
import android.os.IBinder
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.TimeUtils
import com.evbelor.lib_colorprt.data.model.PRTPrinter
import com.evbelor.lib_colorprt.utils.ColorPrintUtil
import com.evbelor.mt53lib.MT53Helper
import callback.UpdateCallback
import executors.AppExecutors
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Date

class MT53PrintService : Service() {

   /**
    * Created on the first bind and reused afterwards, so every client gets the same binder and
    * sees the same progress field.
    */
   val binder: PrintBinder by lazy { PrintBinder() }

    override fun onBind(intent: Intent): IBinder = binder

   /**
    * Inner, so its methods can send broadcasts and build listeners with this service as the
    * sender.
    */
   inner class PrintBinder : Binder() {
        //连接打印机
        fun connectPrinter(device: PRTPrinter) {
            try {
                // connect takes only the address; a false result sends CONNECT_FAIL, while a
                // thrown exception sends no broadcast and only shows its message as a toast.
                val result = MT53Helper.instance.connect(device.addr)
                if (result) {
                    // A new record copies name and address from the device instead of storing the
                    // passed object; type is set to 3 and lasttime to the current date as text.
                    val prtPrinter = PRTPrinter()
                    prtPrinter.name = device.name
                    prtPrinter.addr = device.addr
                    prtPrinter.type = 3
                    prtPrinter.lasttime = TimeUtils.date2String(Date())
                    // Saved with the condition addr=? bound to the device address, so the stored
                    // record is matched by address.
                    prtPrinter.saveOrUpdate("addr=?", device.addr)
                    // Type and printer are handed to ColorPrintUtil before the success broadcast
                    // is sent.
                    ColorPrintUtil.saveType(ColorPrintUtil.MT53)
                    ColorPrintUtil.setPrinter(prtPrinter)
                    sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_SUCCESS"),null)
                } else {
                    sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_FAIL"),null)
                }
            } catch (e: Exception) {
                ToastUtils.showShort(e.message)
            }
        }

        //电量查询
        fun queryBattery() {
            // Results arrive later through the listener, not here; each query call builds a new
            // listener around this service.
            MT53Helper.instance.queryBattery(BatteryListener(this@MT53PrintService))
        }

        //版本查询
        fun queryVersion() {
            MT53Helper.instance.queryVersion(VersionListener(this@MT53PrintService))
        }

        //状态查询
        fun queryStatus() {
            MT53Helper.instance.queryStatus(StatusListener(this@MT53PrintService))
        }

        //监听自动打印
        fun listenAutoPrintStatus() {
            // Registers an AutoPrintListener, so state codes later arrive as ACTION_AUTO_PR_
            // broadcasts.
            MT53Helper.instance.listenAutoPrint(AutoPrintListener(this@MT53PrintService))
        }

        //图片打印
        fun printBitmap(bitmap: Bitmap) {
            // printBitmap is called on the caller's thread, and its Boolean alone picks
            // SEND_FINISH or SEND_FAIL, both sent as ordered broadcasts.
            val result = MT53Helper.instance.printBitmap(bitmap)
            if (result) sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_SEND_FINISH"),null)
            else sendOrderedBroadcast(Intent("com.evbelor.modulemt53.service.ACTION_PRINTER_SEND_FAIL"),null)
        }

        /**
         * Last value reported by the update callback, reset to 0 when each update starts; public,
         * so a client holding the binder can read it.
         */
        var progress = 0
        //升级
        fun updateFirmware(path: String) {
            progress = 0
            // updateFirmware returns at once; opening and sending the file happen on the
            // background executor.
            val executor = AppExecutors.instance.background()
            // The file is opened and sent on the executor; a file that cannot be opened ends in
            // the FAIL broadcast. use closes the stream even if the update throws.
            executor.execute {
                val firmwareFile = File(path)
                // FileNotFoundException is an IOException, so a missing path lands here.
                val input = try { FileInputStream(firmwareFile) } catch (e: IOException) {
                    sendBroadcast(Intent("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_FAIL"), null)
                    return@execute
                }
                input.use { firmware ->
                    val result = MT53Helper.instance.updateFirmware(firmware, object : UpdateCallback {
                        override fun onProgress(p: Int) {
                            // Each value first goes out as PROGRESS with an Int progress extra:
                            // 100 sends PROGRESS then FINISH, and -1 sends PROGRESS then FAIL.
                            // Update broadcasts are plain, not ordered like the other actions.
                            progress = p
                            sendBroadcast(
                                Intent("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_PROGRESS").putExtra(
                                    "progress",
                                    progress
                                ), null
                            )

                            // Progress of 100 or more sends FINISH and -1 sends FAIL; these
                            // actions use the com.evbelor.mt53.service prefix, not
                            // com.evbelor.modulemt53.service.
                            if (progress >= 100) {
                                sendBroadcast(Intent("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_FINISH"), null)
                            }

                            if (progress == -1) {
                                sendBroadcast(Intent("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_FAIL"), null)
                            }

                        }

                        // State changes are ignored and errors only show a toast, so receivers
                        // learn of failure from FAIL broadcasts alone.
                        override fun onState(i: Int) {
                        }

                        override fun onError(e: Exception?) {
                            ToastUtils.showShort("err:${e?.message}")
                        }

                    })
                    // Sent after the update call returns, in addition to any FINISH or FAIL
                    // already sent from onProgress: the file is sent, the printer now installs it.
                    if (result) {
                        sendBroadcast(Intent("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_SEND_FINISH"),null)
                    } else {
                        sendBroadcast(Intent("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_FAIL"),null)
                    }
                }
            }
        }
    }


}
