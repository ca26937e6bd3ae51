/*
 * Lets the user connect an MT53 printer over Bluetooth, see its battery, firmware version and
 * print count, and update its firmware. The screen binds to MT53PrintService and sends it queries
 * and commands through the PrintBinder. The service reports results back as broadcasts, which
 * PrintReceiver turns into view updates. A version report starts checkUpdate, which asks the
 * UpdateViewModel for the newest firmware; if the user accepts, the firmware is downloaded or a
 * saved file is reused, and sendFirmware hands it to the service. The fields version, battery,
 * isConnecting and progressDialog carry state between the click handlers, the receiver and these
 * steps.
 */
package com.evbelor.modulemt53.ui.setting

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.evbelor.base.R as BaseR
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.data.model.PRTPrinter
import com.evbelor.lib_colorprt.ext.versionCompare
import com.evbelor.lib_colorprt.utils.ColorPrintUtil
import com.evbelor.lib_colorprt.utils.PermissionPageUtils
import com.evbelor.modulemt53.R
import com.evbelor.modulemt53.data.model.Firmware
import com.evbelor.modulemt53.service.MT53PrintService
import com.evbelor.mt53lib.MT53Helper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

import download.FileDownloader
import download.StoragePaths
import download.UpdateFactoryProvider

import executors.AppExecutors

import filepicker.FilePickerConstants

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import listener.DownloadListener

import org.litepal.LitePal

import com.tbruyelle.rxpermissions2.RxPermissions

import com.jaeger.library.StatusBarUtil

/**
 * Registered under this ARouter path, so it can be opened by route rather than by class.
 */
@Route(path = "/mt53/MT53ConnectConfigActivity")
class MT53ConnectConfigActivity : BaseActivity() {
    /**
     * Request code for the Bluetooth search screen; onActivityResult uses it to tell that result
     * apart from the file picker's.
     */
    private val searchRequestCode = 0x006c
    /**
     * Request code whose result onActivityResult reads as a list of picked file paths, sending the
     * first one as firmware.
     */
    private val selectFileRequestCode = 0x006d
    lateinit var mUpdateViewModel: UpdateViewModel
    /**
     * Set only while reconnecting to the saved printer from the connect row. This way a connect
     * failure falls back to the search screen only for attempts this screen started; it is
     * readable from outside but writable only here.
     */
    var isConnecting = false
        private set
    /**
     * These two flags record what initData actually set up, so onDestroy undoes only that and
     * never unregisters or unbinds something that was not registered or bound.
     */
    private var receiverRegistered = false
    /**
     * Null until the service connection delivers the binder; every call through it is null-safe
     * except the one in sendFirmware.
     */
    var printService: MT53PrintService.PrintBinder? = null
    private var serviceBound = false
    /**
     * One shared progress dialog, created lazily by updateProgressDialog and reset to null
     * whenever a download or update ends, so the next use builds a fresh one.
     */
    private var progressDialog: MaterialDialog? = null
    // the firmware checks run in this scope and end with the screen
    private val checkScope = CoroutineScope(Dispatchers.Main)

    /**
     * Actions the service sends; the receiver hears only those listed here, and each has a branch
     * in PrintReceiver.
     */
    val intentFilter by lazy {
        IntentFilter().apply {
            addAction("com.evbelor.modulemt53.service.PRINTER_BATTERY")
            addAction("com.evbelor.modulemt53.service.PRINTER_VERSION")
            addAction("com.evbelor.modulemt53.service.PRINT_NUM")
            addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_SUCCESS")
            addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_FAIL")
            addAction("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_FINISH")
            addAction("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_FAIL")
            addAction("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_PROGRESS")
            addAction("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_SEND_FINISH")
            addAction("com.prt.colorprt.service.bluetooth_disconnect")
        }
    }

    /**
     * The same instance is registered in initData and unregistered in onDestroy, which
     * unregisterReceiver needs.
     */
    val printReceiver by lazy {
        PrintReceiver()
    }

    /**
     * When the binder arrives it is stored, and if a printer is already connected its battery and
     * version are requested at once; the answers come back later as broadcasts.
     */
    val serviceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
            }

            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                printService = service as MT53PrintService.PrintBinder
                if (MT53Helper.instance.deviceConnected()) {
                    printService?.queryBattery()
                    printService?.queryVersion()
                }
            }
        }
    }

    /**
     * Empty until a version broadcast arrives; checkUpdate skips the comparison while it is empty.
     */
    private var version = ""
    /**
     * Starts at "0", so sendFirmware refuses an update until a battery broadcast has reported a
     * real level.
     */
    private var battery = "0"

    override fun getContentView() = R.layout.modulemt53_activity_connect_config

    override fun initData() {
        // The receiver is registered before the service is bound, so the replies triggered from
        // onServiceConnected have somewhere to land. RECEIVER_NOT_EXPORTED keeps it to broadcasts
        // from this app.
        registerReceiver(printReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        receiverRegistered = true
        // bindService returns whether the bind was accepted; that result, not the later
        // connection, decides whether onDestroy unbinds.
        serviceBound = bindService(Intent(applicationContext, MT53PrintService::class.java), serviceConnection, BIND_AUTO_CREATE)
        if (MT53Helper.instance.deviceConnected()) {
            findViewById<TextView>(R.id.tv_status_mt53).setText(R.string.modulemt53_connected)
            printService?.queryBattery()
        }
    }

    override fun initView() {
        initTopBar()
        val factory = UpdateFactoryProvider.createFactory()
        mUpdateViewModel = ViewModelProviders.of(this, factory).get(UpdateViewModel::class.java)
        // Starts as "to connect"; the connect row compares the status text with this string to
        // decide whether a connection is still needed.
        findViewById<TextView>(R.id.tv_status_mt53).setText(R.string.modulemt53_to_connect)
        // most recently used MT53 printer
        var historyPrinter = LitePal.where("type=?", "3")
            .order("lasttime desc")
            .findFirst(PRTPrinter::class.java)
        // Fills the name and address rows from that record; with no record the rows are left
        // untouched.
        historyPrinter?.apply {
            findViewById<TextView>(R.id.tv_mt53_name).setText(name)
            findViewById<TextView>(R.id.tv_mt53_ip).setText(addr)
        }
        // Acts only after the Bluetooth permissions are granted, and only while the status still
        // reads "to connect". With a saved printer it reconnects in the background; otherwise it
        // opens the search screen for a result.
        findViewById<RelativeLayout>(R.id.layout_mt53_connect).setOnClickListener {
            val permissionList: MutableList<String> =
                if (Build.VERSION.SDK_INT > 30) {
                    mutableListOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                } else {
                    mutableListOf(Manifest.permission.BLUETOOTH,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                }
            RxPermissions(this)
                .request(*permissionList.toTypedArray())
                .subscribe {
                    // True only when every requested permission was granted.
                    if (it) {
                        if (findViewById<TextView>(R.id.tv_status_mt53).text == resources.getString(R.string.modulemt53_to_connect)) {
                            if (null != historyPrinter) {
                                showProgress(R.string.modulemt53_connecting)
                                isConnecting = true
                                // Connecting runs off the main thread; the outcome arrives as a
                                // CONNECT_SUCCESS or CONNECT_FAIL broadcast.
                                AppExecutors.instance.background().execute { printService?.connectPrinter(historyPrinter) }
                            } else {
                                ARouter.getInstance().build("/mt53/MT53BluetoothSearchActivity").navigation(this, searchRequestCode)
                            }
                        }
                    } else {
                        ToastUtils.showShort(R.string.modulemt53_need_bluetooth)
                        // On any refusal the user is sent to the app's permission page.
                        PermissionPageUtils(baseContext).jumpPermissionPage()
                    }
                }
        }
        // Forgets the printer: it disconnects, clears the shown details and the saved type 3
        // records, and nulls historyPrinter so the next tap on the connect row goes to the search
        // screen.
        findViewById<QMUIRoundButton>(R.id.btn_clear).setOnClickListener {
            MT53Helper.instance.disconnect()
            findViewById<TextView>(R.id.tv_status_mt53).setText(R.string.modulemt53_to_connect)
            findViewById<TextView>(R.id.tv_mt53_version).text = ""
            findViewById<TextView>(R.id.tv_mt53_name).text = ""
            findViewById<TextView>(R.id.tv_mt53_ip).text = ""
            findViewById<ImageView>(R.id.iv_battery).visibility = View.INVISIBLE
            historyPrinter = null
            try {
                // A failed delete is ignored; the screen has already been cleared.
                LitePal.deleteAll(PRTPrinter::class.java, "type=?", "3")
            } catch (ignored: Exception) {
            }
        }
        // Refreshing the version leads, through the version broadcast, to checkUpdate, so this is
        // how the user asks for an update check.
        findViewById<TextView>(R.id.tv_mt53_update).setOnClickListener {
            if (!MT53Helper.instance.deviceConnected()) {
                ToastUtils.showShort(R.string.modulemt53_connect_get_firm_version)
                return@setOnClickListener
            }
            printService?.queryBattery()
            printService?.queryVersion()
        }
    }

    /**
     * Colors the status bar to match the title bar, titles the top bar and makes its back button
     * close the screen.
     */
    fun initTopBar() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_title_bar_color), 0)
        StatusBarUtil.setLightMode(this)
        findViewById<QMUITopBar>(R.id.topbar)!!.setTitle(R.string.modulemt53_connect_manager)
        findViewById<QMUITopBar>(R.id.topbar)!!.addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.modulemt53_tabbar_btn_back).setOnClickListener {
            finish()
        }
        findViewById<QMUITopBar>(R.id.topbar)!!.setBottomDividerAlpha(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled results are ignored for both request codes.
        if (Activity.RESULT_OK != resultCode) return
        if (requestCode == searchRequestCode) {
            // The search screen has connected a printer. Asking for the version fills in the
            // details and starts the update check when the reply arrives.
            printService?.queryVersion()
        } else if (requestCode == selectFileRequestCode) {
            // Only the first picked path is used; on an OK result the extras are assumed to be
            // present.
            val list = data!!.getStringArrayListExtra(FilePickerConstants.RESULT_PATHS)!!
            sendFirmware(list[0])
        }
    }

    override fun onDestroy() {
        if (serviceBound) {
            unbindService(serviceConnection)
        }
        if (receiverRegistered) {
            unregisterReceiver(printReceiver)
        }
        // Canceling the scope stops a pending firmware lookup from touching the screen after it is
        // gone.
        checkScope.cancel()
        super.onDestroy()
    }

    /**
     * Looks up the newest firmware for the id "GG-PP023" on the main dispatcher. A code of 0 with
     * a firmware and a known version offers the update when versionCompare of the server version
     * against the printer's returns true; otherwise it reports the firmware as newest. A message
     * of "400" also counts as newest, and any other message is shown as is.
     */
    fun checkUpdate() {
        checkScope.launch {
            val result = mUpdateViewModel.loadFirmware("GG-PP023")
            if (result.code() == 0) {
                val firmware = result.data()
                if (null != firmware && !StringUtils.isEmpty(version)) {
                    if (firmware.version!!.versionCompare(version)) {
                        showUpdateDialog(firmware)
                    } else {
                        ToastUtils.showShort(R.string.modulemt53_firm_is_newest)
                    }
                }
            } else if ("400" == result.message()) {
                ToastUtils.showShort(R.string.modulemt53_firm_is_newest)
            } else {
                ToastUtils.showShort(result.message())
            }
        }
    }

    /**
     * Asks whether to update to the offered version. On confirm it sends the file already saved in
     * the firmware directory, or downloads it there first.
     */
    private fun showUpdateDialog(firmware: Firmware) {
        val dialog = MaterialDialog(this)
        setTheme(R.style.modulemt53_MD_Dialog)
        dialog.cornerRadius(5.0f)
        dialog.message(text = firmware.version + resources.getString(R.string.modulemt53_new_firm_update_now))
        dialog.positiveButton(R.string.modulemt53_sure) {
            // For example, version 1.2.0 gives GG-PP023_1.2.0.rbn, so each version keeps its own
            // file.
            val fileName = "GG-PP023" + "_" + firmware.version + ".rbn"
            val firmPath = "${StoragePaths.getFirmwareDir()}/$fileName"
            // reuse an already downloaded firmware file
            if (FileUtils.isFileExists(firmPath)) { sendFirmware(firmPath) } else {
                val firmUrl = firmware.srcAddr!!
                // handleData passes the download response to this callback, which assumes it is
                // non-null.
                handleData(mUpdateViewModel.downloadFile(firmUrl, firmPath), {
                    // the file is written off the main thread; the dialogs are updated on it
                    AppExecutors.instance.background().execute { FileDownloader.saveResponse(firmPath, it!!, object : DownloadListener {
                        override fun onStart() {}
                        override fun onProgress(progress: Int) {
                            // The downloading text is followed by the percent, e.g. progress 40
                            // ends in "40%".
                            AppExecutors.instance.mainThread().execute { updateProgressDialog(resources.getString(R.string.modulemt53_downloading) + progress + "%") }
                        }

                        override fun onFail(message: String?) {
                            ToastUtils.showShort(message)
                            // The partial file is deleted, so the existence check above will not
                            // later send an incomplete download.
                            FileUtils.delete(firmPath)
                            AppExecutors.instance.mainThread().execute {
                                progressDialog?.dismiss()
                                progressDialog = null
                            }
                        }

                        override fun onSuccess(savePath: String?) = AppExecutors.instance.mainThread().execute {
                            progressDialog?.dismiss()
                            progressDialog = null
                            // The freshly saved file goes to the printer, still subject to the
                            // battery check in sendFirmware.
                            sendFirmware(savePath!!)
                        }
                    }) }
                })
            }
        }
        dialog.negativeButton(R.string.modulemt53_dismiss)
        dialog.show()
    }

    /**
     * Starts the transfer only after the battery check, showing a progress dialog. The service
     * then reports progress, send finish, failure or success as broadcasts.
     */
    private fun sendFirmware(firmwarePath: String) {
        LogUtils.i("printerBattery=$battery")
        // the printer needs more than 49% battery for a firmware update
        if (null == battery || battery.toInt() <= 49) {
            ToastUtils.showLong(R.string.modulemt53_update_battery_power_low)
            return
        }
        showProgress(R.string.modulemt53_send_firm_data)
        printService!!.updateFirmware(firmwarePath)
    }

    /**
     * Shows progressMsg in the shared dialog, creating it on first use. Because the dialog can be
     * canceled by a touch outside, it is shown again if the user dismissed it.
     */
    fun updateProgressDialog(progressMsg: String) {
        if (null == progressDialog) {
            progressDialog = MaterialDialog(this).apply {
                customView(BaseR.layout.dialog_loading, null, false, true, false, false)
                cornerRadius(5.0f)
                cancelable(true)
                cancelOnTouchOutside(true)
                // Inside apply, this finds the label in the dialog's own custom view.
                findViewById<TextView>(R.id.tv_msg).text = progressMsg
                maxWidth(BaseR.dimen.dp_140)
                show()
            }
        }
        progressDialog?.view?.findViewById<TextView>(R.id.tv_msg)?.text = progressMsg
        if (!progressDialog!!.isShowing) {
            progressDialog?.show()
        }
    }

    /**
     * Turns service broadcasts into screen changes and firmware-update steps; most view changes
     * are posted to the main thread.
     */
    inner class PrintReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.prt.colorprt.service.bluetooth_disconnect" -> {
                    AppExecutors.instance.mainThread().execute {
                        findViewById<TextView>(R.id.tv_status_mt53).setText(R.string.modulemt53_to_connect)
                        findViewById<TextView>(R.id.tv_mt53_version).text = ""
                        findViewById<ImageView>(R.id.iv_battery).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tv_print_num).text = ""
                    }
                }

                "com.evbelor.modulemt53.service.PRINTER_VERSION" -> {
                    // Each version report is stored and fills the name and address from the
                    // current printer. It also marks the screen connected and runs checkUpdate, so
                    // every reconnect or refresh rechecks for firmware.
                    version = intent.getStringExtra("version")!!
                    AppExecutors.instance.mainThread().execute {
                        findViewById<TextView>(R.id.tv_mt53_version).text = version
                        findViewById<TextView>(R.id.tv_mt53_name)!!.text = StringUtils.null2Length0(ColorPrintUtil.getPrinter()?.name)
                        findViewById<TextView>(R.id.tv_mt53_ip)!!.text = StringUtils.null2Length0(ColorPrintUtil.getPrinter()?.addr)
                        findViewById<TextView>(R.id.tv_status_mt53).setText(R.string.modulemt53_connected)
                        checkUpdate()
                    }
                }

                "com.evbelor.modulemt53.service.PRINTER_BATTERY" -> {
                    battery = intent.getStringExtra("battery")!!
                    AppExecutors.instance.mainThread().execute {
                        // A reported "35", for example, shows "35%" and the battery_25 icon.
                        findViewById<TextView>(R.id.tv_mt53_power).text = "$battery%"
                        updateBatteryIcon(battery.toInt())
                        findViewById<ImageView>(R.id.iv_battery).visibility = View.VISIBLE
                    }
                }

                "com.evbelor.modulemt53.service.PRINT_NUM" -> {
                    // A missing extra counts as 0.
                    val num = intent.getIntExtra("num", 0)
                    AppExecutors.instance.mainThread().execute {
                        findViewById<TextView>(R.id.tv_print_num).text = num.toString()
                    }
                }

                "com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_PROGRESS" -> {
                    val progress = intent.getIntExtra("progress", 0)
                    // For example, progress 30 shows the updating text followed by " 30%".
                    updateProgressDialog(resources.getString(R.string.modulemt53_updating_firm) + " " + progress + "%")
                }

                "com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_SEND_FINISH" -> {
                    // The data is on the printer: the sending dialog closes and a 0% updating
                    // dialog takes its place until progress arrives.
                    AppExecutors.instance.mainThread().execute {
                        ToastUtils.showShort(R.string.modulemt53_send_finish_and_wait)
                        dismissProgress()
                        updateProgressDialog(resources.getString(R.string.modulemt53_updating_firm) + " 0%")
                    }
                }

                "com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_FAIL" -> {
                    // The progress dialog is dropped before the failure dialog appears; the
                    // failure dialog's button also closes the base progress.
                    progressDialog?.dismiss()
                    progressDialog = null
                    MaterialDialog(this@MT53ConnectConfigActivity).show {
                        setTheme(R.style.modulemt53_MD_Dialog)
                        message(R.string.modulemt53_update_fail)
                        positiveButton(R.string.modulemt53_sure) { dismissProgress() }
                    }
                }

                "com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_FINISH" -> {
                    ToastUtils.showShort(R.string.modulemt53_update_success)
                    progressDialog?.dismiss()
                    progressDialog = null
                    // After a successful update the printer is disconnected, so it must be
                    // connected again before use.
                    MT53Helper.instance.disconnect()
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_SUCCESS" -> {
                    // Clears the connecting flag so a later failure does not reopen the search
                    // screen, then asks for battery and version.
                    dismissProgress()
                    isConnecting = false
                    AppExecutors.instance.mainThread().execute {
                        findViewById<TextView>(R.id.tv_status_mt53).setText(R.string.modulemt53_connected)
                        printService?.queryBattery()
                        printService?.queryVersion()
                    }
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_FAIL" -> {
                    dismissProgress()
                    // Only a failed reconnect started from the connect row falls back to the
                    // search screen; other failures just close the progress.
                    if (isConnecting) {
                        isConnecting = false
                        ARouter.getInstance().build("/mt53/MT53BluetoothSearchActivity").navigation(this@MT53ConnectConfigActivity, searchRequestCode)
                    }
                }
            }
        }
    }

    /**
     * Maps the level to an icon: up to 10 gives battery_0, 11 to 40 battery_25, 41 to 60
     * battery_50, 61 to 90 battery_75, and anything above 90 keeps battery_100. For example, 85
     * gives battery_75 and a negative value gives battery_0.
     */
    fun updateBatteryIcon(batteryPower: Int) {
        var imageId = R.drawable.battery_100
        if (batteryPower <= 10) {
            imageId = R.drawable.battery_0
        } else if (batteryPower in 11..40) {
            imageId = R.drawable.battery_25
        } else if (batteryPower in 41..60) {
            imageId = R.drawable.battery_50
        } else if (batteryPower in 61..90) {
            imageId = R.drawable.battery_75
        }
        findViewById<ImageView>(R.id.iv_battery).setImageResource(imageId)
    }

}
