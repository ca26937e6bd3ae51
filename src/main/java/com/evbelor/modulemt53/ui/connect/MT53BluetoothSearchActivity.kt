/*
 * Lets the user find nearby Bluetooth printers and connect to one through a bound print service.
 * Setup registers one receiver for discovery, adapter-state and printer-connect broadcasts, binds
 * the service, and then either starts a scan or switches Bluetooth on. When Bluetooth is switched
 * on, its STATE_ON broadcast starts the scan. Found devices are filtered by name, deduplicated and
 * appended with an estimated distance to a list that the row adapter reads directly. Tapping a row
 * asks the service to connect on a background thread, and the success or failure broadcast then
 * closes the screen or shows a dialog.
 */
package com.evbelor.modulemt53.ui.connect

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Handler
import android.provider.Settings
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.data.model.PRTPrinter
import com.evbelor.modulemt53.R
import com.evbelor.modulemt53.service.MT53PrintService
import executors.AppExecutors
import kotlinx.android.synthetic.main.modulemt53_activity_bluetooth_search.*
import com.jaeger.library.StatusBarUtil

import java.text.DecimalFormat
import kotlin.math.abs

/**
 * Holds the discovered printers, the Bluetooth adapter and the print binder for the screen's
 * lifetime, and onDestroy undoes only the binding and registration that its two flags record.
 */
@SuppressLint("MissingPermission")
@Route(path = "/mt53/MT53BluetoothSearchActivity")
class MT53BluetoothSearchActivity : BaseActivity() {

    companion object {
        /**
         * Request code for the location settings screen, matched again in onActivityResult.
         */
        private const val REQUEST_ENABLE_LOCATION = 123
    }

    /**
     * The same list instance is handed to the row adapter, so every add or clear here must be
     * followed by notifyDataSetChanged before it shows on screen.
     */
    private val bluetoothDevices = arrayListOf<PRTPrinter>()
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Stays null until ActivityServiceConnection delivers the binder through setPrintService.
     */
    private var printService: MT53PrintService.PrintBinder? = null
    private val serviceConnection by lazy {
        ActivityServiceConnection(this)
    }
    /**
     * Holds what bindService returned, so that onDestroy unbinds only a binding that was actually
     * made.
     */
    private var serviceBound: Boolean = false
    /**
     * Prevents registering the receiver twice, and prevents unregistering it when setupBluetooth
     * finished early without registering.
     */
    private var receiverRegistered: Boolean = false
    var adapter: BaseQuickAdapter<*, *>? = null

    override fun getContentView(): Int {
        return R.layout.modulemt53_activity_bluetooth_search
    }

    override fun initData() {

    }

    private fun initTopBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_title_bar_color), 0)
        StatusBarUtil.setLightMode(this)
        topbar.setTitle(R.string.modulemt53_find_printer)
        topbar.addLeftImageButton(
            R.drawable.ic_nav_btn_back,
            R.id.modulemt53_tabbar_btn_back
        ).setOnClickListener { v -> onBackClick(v) }
    }

    override fun initView() {
        initTopBar()

        adapter = object : BaseQuickAdapter<PRTPrinter, BaseViewHolder>(
            R.layout.modulemt53_item_bluetooth_devices,
            bluetoothDevices
        ) {
            // The rssi field holds the distance text built in the receiver, so a distance cell
            // reads like 3.2m.
            override fun convert(helper: BaseViewHolder, item: PRTPrinter) {
                helper.setText(R.id.tv_name, StringUtils.null2Length0(item.name))
                helper.setText(R.id.tv_addr, StringUtils.null2Length0(item.addr))
                helper.setText(R.id.tv_distance, item.rssi + "m")
            }
        }

        adapter?.setOnItemClickListener { adapter, view, position ->
            onPrinterItemClick(adapter, view, position)
        }

        rv_printer.layoutManager = LinearLayoutManager(baseContext)
        rv_printer.addItemDecoration(
            DividerItemDecoration(
                baseContext,
                DividerItemDecoration.VERTICAL
            )
        )
        rv_printer.adapter = adapter

        // Asked before Bluetooth setup. The dialog cannot be dismissed, so the user either opens
        // location settings, which is answered in onActivityResult, or leaves the screen.
        if (!isLocationEnabled()) {
            MaterialDialog(this).show {
                setTheme(R.style.modulemt53_MD_Dialog)
                cornerRadius(5f)
                cancelOnTouchOutside(false)
                cancelable(false)
                message(null, getString(R.string.modulemt53_whether_open_location))
                positiveButton(null, getString(R.string.modulemt53_confirm), click = {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent, REQUEST_ENABLE_LOCATION)
                })
                negativeButton(text = getString(R.string.agentweb_cancel)) {
                    this@MT53BluetoothSearchActivity.onBackPressed()
                }
            }
        }

        setupBluetooth()

        btn_scan.setOnClickListener {
            onScanClick(it)
        }
    }

    /**
     * Shows a progress indicator that only a connect-success or connect-fail broadcast dismisses,
     * and runs the connect call off the main thread.
     */
    private fun connectToPrinter(printer: PRTPrinter) {
        showProgress(R.string.modulemt53_connecting)
        AppExecutors.instance.background().execute {
            connectPrinter(printer)
        }
    }

    private fun connectPrinter(printer: PRTPrinter) {
        // If the binder has not arrived yet, the safe call does nothing.
        printService?.connectPrinter(printer)
    }

    private fun onPrinterItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes straight into bluetoothDevices because that list is the adapter's
        // data.
        val printer = bluetoothDevices[position]
        connectToPrinter(printer)
    }

    private fun onScanClick(view: View) {
        // With Bluetooth off, this click only requests enabling, and the ACTION_STATE_CHANGED
        // broadcast for STATE_ON then starts the scan.
        if (!bluetoothAdapter!!.isEnabled) {
            bluetoothAdapter!!.enable()
        } else {
            startScan()
        }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_ENABLE_LOCATION -> {
                // On return from location settings, discovery starts only if location is now on
                // and Bluetooth is on and idle. It starts directly, without clearing the list or
                // disabling the scan button as startScan does. Otherwise the screen closes.
                if (isLocationEnabled()) {
                    if (bluetoothAdapter!!.isEnabled && !bluetoothAdapter!!.isDiscovering) {
                        bluetoothAdapter!!.startDiscovery()
                    }
                } else {
                    ToastUtils.showShort(R.string.modulemt53_lack_location)
                    onBackPressed()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Every back navigation reports RESULT_OK to the caller, whether or not a printer was
        // connected.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Unbinding or unregistering without a prior bind or registration throws
        // IllegalArgumentException, which is why both calls sit behind the flags.
        if (serviceBound) {
            unbindService(serviceConnection)
        }

        if (receiverRegistered) {
            unregisterReceiver(bluetoothReceiver)
        }

        // The adapter is null when the device has no Bluetooth and the activity finished early
        if (bluetoothAdapter?.isDiscovering == true) {
            bluetoothAdapter!!.cancelDiscovery()
        }

        super.onDestroy()
    }

    /**
     * Without an adapter the activity finishes with nothing registered or bound. Otherwise the
     * receiver is registered before discovery or enabling begins, so that no found, finished or
     * state broadcast is missed.
     */
    private fun setupBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            ToastUtils.showShort(R.string.modulemt53_not_find_bluetooth)
            finish()
        } else {
            registerBluetoothReceiver()

            serviceBound = bindService(
                Intent(applicationContext, MT53PrintService::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )

            if (bluetoothAdapter!!.isEnabled) {
                startScan()
            } else {
                // Enabling runs on a background executor. The STATE_ON broadcast, not this call,
                // triggers the scan.
                AppExecutors.instance.background().execute {
                    enableBluetooth()
                }
            }
        }
    }

    private fun enableBluetooth() {
        bluetoothAdapter?.enable()
    }

    private fun isLocationEnabled(): Boolean {
        val mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val networkLocationEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        val gpsLocationEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        // Location counts as enabled when either the network provider or the GPS provider is on.
        return networkLocationEnabled || gpsLocationEnabled
    }

    fun setPrintService(binder: MT53PrintService.PrintBinder?) {
        printService = binder
    }


    private fun startScan() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        }

        // The loading view stays up until the first accepted device hides it or discovery finishes
        // with an empty list.
        emptyView.setLoadingShowing(true)
        emptyView.setDetailText(resources.getString(R.string.modulemt53_find_printer))
        emptyView.show()

        bluetoothAdapter!!.startDiscovery()
        // Clearing after startDiscovery still leaves no gap. ACTION_FOUND is handled on the main
        // thread, which this method also runs on, so no result can be processed in between.
        bluetoothDevices.clear()
        adapter!!.notifyDataSetChanged()
        // Stays disabled until ACTION_DISCOVERY_FINISHED re-enables it.
        btn_scan.isEnabled = false
    }

    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    // Devices whose name StringUtils.isEmpty rejects are skipped before the name filter runs.
                    if (device != null && !StringUtils.isEmpty(device.name)) {
                        //过滤掉设备
                        if (!(device.name.contains("mt53", true) || device.name.contains(
                                "GG",
                                true
                                )
                            )
                        ) {
                            return
                        }

                        val printer = PRTPrinter(device.name, device.address)

                        // A device counts as a duplicate only when both address and name match an
                        // existing entry, with null treated as empty on both sides.
                        var canAdd = true
                        bluetoothDevices.forEach {
                            if (StringUtils.null2Length0(it.addr) == StringUtils.null2Length0(device.address) && StringUtils.null2Length0(it.name) == StringUtils.null2Length0(device.name)) {
                                canAdd = false
                            }
                        }

                        if (!canAdd) {
                            return
                        }

                        val rssiText = intent.extras!!
                            .get(BluetoothDevice.EXTRA_RSSI)
                            .toString()

                        // Estimated distance in metres from the signal strength
                        val rssi = Integer.valueOf(rssiText)
                        // Traced: rssi -79 gives (79 - 59) / 20 = 1.0 and 10^1.0 = 10.0; rssi -69
                        // gives 0.5 and about 3.162; rssi -59 gives an exponent of 0 and a
                        // distance of 1.0.
                        val nRssi = (abs(rssi) - 59) / 20.0f
                        val distance = Math.pow(
                            10.0,
                            nRssi.toDouble()
                        )

                        // Keeps one decimal place, so 3.162 becomes 3.2 and 10.0 stays 10.0.
                        val format = DecimalFormat("0.0")
                        printer.rssi = (format.format(distance.toFloat()))

                        bluetoothDevices.add(printer)
                        adapter?.notifyDataSetChanged()

                        // The first accepted device hides the empty view, and later ones only add
                        // rows.
                        emptyView.hide()
                    }
                }

                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                    val status = device!!.bondState
                }

                BluetoothAdapter.ACTION_DISCOVERY_STARTED -> {
                    "start ==${System.currentTimeMillis()}"
                }

                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    btn_scan.isEnabled = true

                    // The scan button is re-enabled above, and the not-found message appears only
                    // when no device passed the filter.
                    if (bluetoothDevices.size == 0) {
                        emptyView.setLoadingShowing(false)
                        emptyView.setDetailText(resources.getString(R.string.modulemt53_not_found_printer))
                        emptyView.show()
                    }
                }

                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // The turning-on, turning-off and off states return here. Only STATE_ON
                    // schedules a scan one second later, on the main-thread looper this receiver
                    // runs on.
                    if (bluetoothAdapter!!.state != BluetoothAdapter.STATE_ON) {
                        return
                    }
                    val handler = Handler()
                    handler.postDelayed({
                        startScan()
                    }, 1 * 1000)
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_SUCCESS" -> {
                    // The progress from connectToPrinter is dismissed and the screen closes.
                    dismissProgress()
                    finish()
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_FAIL" -> {
                    // The screen stays open, and a dialog reports the failure after the progress
                    // is dismissed.
                    dismissProgress()
                    MaterialDialog(this@MT53BluetoothSearchActivity).show {
                        setTheme(R.style.modulemt53_MD_Dialog)
                        cornerRadius(5f)
                        message(R.string.modulemt53_connect_fail)
                        positiveButton(R.string.modulemt53_sure, click = {
                            it.dismiss()
                        })
                    }
                }
            }
        }
    }

    /**
     * The filter mixes system Bluetooth actions with the two printer-connect actions, so one
     * receiver handles both scanning and connection results. The flag makes repeated calls a
     * no-op.
     */
    private fun registerBluetoothReceiver() {
        if (!receiverRegistered) {
            val bluetoothFilter = IntentFilter()
            bluetoothFilter.addAction(BluetoothDevice.ACTION_FOUND)
            bluetoothFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            bluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            bluetoothFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)

            bluetoothFilter.addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_SUCCESS")
            bluetoothFilter.addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_FAIL")
            registerReceiver(bluetoothReceiver, bluetoothFilter)
            receiverRegistered = true
        }
    }
}
