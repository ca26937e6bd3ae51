// Stand-in for the MT53 printer SDK (com.evbelor.mt53lib.MT53Helper, vendor library, not served): a plain
// simulated MT53 printer reached by its Bluetooth address. It speaks no printer protocol; it answers the
// app's queries and jobs through the callback.* interfaces with the codes the app's listeners map.
package com.evbelor.mt53lib

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.graphics.Bitmap
import callback.AutoPrintCallback
import callback.BatteryCallback
import callback.StatusCallback
import callback.UpdateCallback
import callback.VersionCallback
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Executors

class MT53Helper private constructor() {
    /** The printer answers on its own thread, one request after another. */
    private val device = Executors.newSingleThreadExecutor { Thread(it, "mt53").apply { isDaemon = true } }
    @Volatile private var address: String? = null
    @Volatile private var autoPrint: AutoPrintCallback? = null

    fun deviceConnected() = address != null

    /** Blocking. False when Bluetooth is off or the address is not a Bluetooth address. */
    fun connect(addr: String): Boolean {
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
        if (adapter == null || !adapter.isEnabled || !BluetoothAdapter.checkBluetoothAddress(addr)) return false
        address = addr
        return true
    }

    fun disconnect() {
        address = null
    }

    fun queryBattery(callback: BatteryCallback) = answer(callback::onError) { callback.onBattery(BATTERY) }

    fun queryVersion(callback: VersionCallback) = answer(callback::onError) { callback.onVersion(VERSION) }

    fun queryStatus(callback: StatusCallback) = answer(callback::onError) { callback.onStatus(0) }

    /** The printer reports the passes of every later print job here. */
    fun listenAutoPrint(callback: AutoPrintCallback) {
        autoPrint = callback
    }

    /** Blocking send of one page (at most 640x960 dots); the printer then prints it, reporting states 2 to 7. */
    fun printBitmap(bitmap: Bitmap): Boolean {
        if (!deviceConnected() || bitmap.isRecycled || bitmap.width > 640 || bitmap.height > 960) return false
        runJob((2..7).toList()) { autoPrint?.onAutoPrintState(it.toByte()) }
        return true
    }

    /** Blocking send of a firmware file; the printer then installs it, reporting progress 0 to 100. */
    fun updateFirmware(firmware: InputStream, callback: UpdateCallback): Boolean {
        val size = try {
            if (!deviceConnected()) throw IOException(NOT_CONNECTED)
            firmware.readBytes().size
        } catch (e: IOException) {
            callback.onError(e)
            return false
        }
        if (size == 0) {
            callback.onError(IOException("empty firmware"))
            return false
        }
        runJob((0..100 step 10).toList(), callback::onProgress)
        return true
    }

    private fun answer(error: (String) -> Unit, reply: () -> Unit) =
        device.execute { if (deviceConnected()) reply() else error(NOT_CONNECTED) }

    /** Reports the steps of a job one by one; a printer that lost its link reports nothing more. */
    private fun runJob(steps: List<Int>, report: (Int) -> Unit) = device.execute {
        for (step in steps) {
            Thread.sleep(STEP_MS)
            if (!deviceConnected()) return@execute
            report(step)
        }
    }

    companion object {
        private const val BATTERY = "80"
        private const val VERSION = "1.0.0"
        private const val NOT_CONNECTED = "printer not connected"
        private const val STEP_MS = 100L
        private lateinit var app: Application

        @JvmStatic
        fun init(app: Application) {
            this.app = app
        }

        val instance by lazy { MT53Helper() }

        @JvmStatic
        fun isConnected() = instance.deviceConnected()
    }
}
