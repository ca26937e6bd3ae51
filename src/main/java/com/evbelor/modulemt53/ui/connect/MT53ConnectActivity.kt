/*
 * Decides how the MT53 printer flow continues: straight to the print page, through a reconnect to
 * a saved printer, or on to the Bluetooth search page. initView registers a receiver for the
 * service's connect broadcasts and binds MT53PrintService. Once the service is bound, a permission
 * request runs and then checkPrinterConnection. If a printer is already connected, navigateToPrint
 * follows. Otherwise an Rx task looks up the latest saved printer and hands it to the service
 * binder, and the service reports success or failure back as a broadcast. With no saved printer or
 * an error, the search page is opened for a result, and onDestroy undoes the receiver, binding,
 * dialog and subscription.
 */
package com.evbelor.modulemt53.ui.connect

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.afollestad.materialdialogs.customview.customView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.data.model.PRTPrinter
import com.evbelor.lib_colorprt.utils.PermissionPageUtils
import com.evbelor.lib_colorprt.widget.ar.ARTarget
import com.evbelor.modulemt53.R
import com.evbelor.modulemt53.service.MT53PrintService
import com.evbelor.mt53lib.MT53Helper
import executors.AppExecutors
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.litepal.LitePal

@Route(path = "/mt53/MT53ConnectActivity")
class MT53ConnectActivity : BaseActivity() {

    /**
     * Request code for the search page. onActivityResult closes this screen only when RESULT_OK
     * comes back with this code.
     */
    private val searchRequestCode = 105

    // 服务连接后保存Binder，申请蓝牙权限后检查打印机连接
    private inner class PrintServiceConnection : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            printService = service as MT53PrintService.PrintBinder
            // API levels above 30 ask for the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT
            // permissions. Older levels ask for BLUETOOTH plus coarse location.
            val permissions = if (Build.VERSION.SDK_INT > 30) {
                listOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            } else {
                listOf(
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            }
            com.tbruyelle.rxpermissions2.RxPermissions(this@MT53ConnectActivity)
                .request(*permissions.toTypedArray())
                .subscribe { granted ->
                    checkPrinterConnection()
                    if (!granted) {
                        ToastUtils.showShort(R.string.modulemt53_need_bluetooth)
                        PermissionPageUtils(baseContext).jumpPermissionPage()
                    }
                }
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }

    /**
     * Lazy, so the same instance is passed to bindService in initView and to unbindService in
     * onDestroy.
     */
    private val serviceConnection by lazy { PrintServiceConnection() }

    // 包含断开释放动作的过滤器，注册接收器时并未使用
    private val intentFilter by lazy {
        IntentFilter().apply {
            addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_SUCCESS")
            addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_FAIL")
            addAction("com.evbelor.modulemt53.ui.connect.ACTION_CONNECT_RELEASE")
        }
    }

    @JvmField
    @Autowired(name = "filePath")
    var filePath: String? = null
    @JvmField
    @Autowired(name = "goBack")
    var goBack: Boolean = false
    @JvmField
    @Autowired(name = "arTarget")
    var arTarget: ARTarget? = null

    /**
     * Holds the result of bindService, and onDestroy unbinds only when it is true.
     */
    var serviceBound: Boolean = false
    /**
     * Prevents a second registration, and stops onDestroy from unregistering a receiver that was
     * never registered.
     */
    private var receiverRegistered = false

    private var printService: MT53PrintService.PrintBinder? = null
    private var loadingDialog: MaterialDialog? = null
    /**
     * Kept so that onDestroy can dispose the lookup if the screen closes while the lookup is still
     * running.
     */
    private var connectDisposable: Disposable? = null

    // 监听打印机连接结果
    private val printReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A failure requests permissions again only while bluetoothGranted is false. Once the
            // search page has been opened, later failures are ignored.
            when (intent.action) {
                "com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_FAIL" -> if (!isBluetoothGranted()) requestPermissions()
                "com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_SUCCESS" -> navigateToPrint()
                "com.evbelor.modulemt53.ui.connect.ACTION_CONNECT_RELEASE" -> if (!isDestroyed) finish()
            }
        }
    }

    // 申请蓝牙权限，通过后跳转到蓝牙搜索页
    private fun requestPermissions() {
        val permissions = when {
            Build.VERSION.SDK_INT > 30 -> listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
            else -> listOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }

        com.tbruyelle.rxpermissions2.RxPermissions(this)
            .request(*permissions.toTypedArray())
            .subscribe { granted -> onBluetoothPermissionResult(granted) }
        // Runs right after subscribing rather than after the permission result, so the loading
        // dialog closes as soon as the request is issued.
        dismissLoadingDialog()
    }

    private fun onBluetoothPermissionResult(granted: Boolean) {
        if (granted) {
            // Opened for a result with searchRequestCode so that onActivityResult can close this
            // screen after the search returns RESULT_OK.
            ARouter.getInstance().build("/mt53/MT53BluetoothSearchActivity")
                .navigation(this, searchRequestCode)
            bluetoothGranted = true
        } else {
            ToastUtils.showShort(R.string.modulemt53_need_bluetooth)
            PermissionPageUtils(baseContext).jumpPermissionPage()
        }
    }

    // 已连接则直接进入打印页，否则尝试连接最近使用的打印机
    private fun checkPrinterConnection() {
        if (MT53Helper.isConnected()) {
            navigateToPrint()
        } else {
            val connectingMsg = resources.getString(R.string.modulemt53_connecting_printer)
            showConnectProgress(connectingMsg)

            // Subscribers fire in three cases. A saved printer emits onNext only, and the service
            // reports the outcome by broadcast. No saved printer completes the stream and a failed
            // task ends it in an error; both lead to the permission request and the search page.
            connectDisposable = Observable
                .create<PRTPrinter> { emitter -> connectPrinterTask(emitter) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { printer -> onPrinterFound(printer) },
                    { e -> onConnectError(e) },
                    { onConnectComplete() }
                )
        }
    }

    private fun connectPrinterTask(emitter: ObservableEmitter<PRTPrinter>) {
        // Runs on the io thread. When the adapter is off, it requests enable and then blocks this
        // thread for one second before the database lookup.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
            BluetoothAdapter.getDefaultAdapter().enable()
            Thread.sleep(1000)
        }

        // 从数据库获取打印机信息
        LitePal.where("type=?", "3")
            .order("lasttime desc")
            .findFirst(PRTPrinter::class.java)?.let {
                emitter.onNext(it)
            } ?: emitter.onComplete()
    }

    private fun onPrinterFound(printer: PRTPrinter) {
        // The connect call runs on the background executor, not on the subscriber's thread.
        AppExecutors.instance.background().execute {
            sendPrinterToService(printer)
        }
    }

    private fun sendPrinterToService(printer: PRTPrinter) {
        // Does nothing while printService is null. Otherwise the result arrives later through
        // printReceiver, not as a return value.
        printService?.connectPrinter(printer)
    }

    private fun onConnectComplete() {
        // 直接调用requestPermissions
        requestPermissions()
    }

    private fun onConnectError(e: Throwable) {
        // requestPermissions also closes the loading dialog.
        requestPermissions()
    }

    // 显示加载对话框
    private fun showConnectProgress(message: String) {
        // Builds at most one dialog while loadingDialog is set. The reference is assigned inside
        // the show block and cleared by dismissLoadingDialog.
        if (loadingDialog == null) {
            MaterialDialog(this).show {
                cancelable(true)
                cancelOnTouchOutside(false)
                customView(R.layout.modulemt53_dialog_loading, noVerticalPadding = true)
                cornerRadius(5f)
                findViewById<TextView>(R.id.tv_msg).also {
                    it.text = message
                }
                maxWidth(res = com.evbelor.base.R.dimen.dp_140)
                // The back key can cancel the dialog, but outside touches cannot. Cancelling
                // closes the whole screen, not just the dialog.
                onCancel {
                    finish()
                }
                loadingDialog = this
            }
        }
    }

    private fun navigateToPrint() {
        // String and ARTarget are both passed with withSerializable. The screen finishes right
        // after, so it is not left on the back stack.
        ARouter.getInstance().build("/mt53/MT53PrintActivity")
            .withSerializable("filePath", filePath)
            .withSerializable("arTarget", arTarget)
            .navigation()
        finish()
    }

    /**
     * Reports whether this activity has already opened the search page after a granted request,
     * not the current system permission state.
     */
    fun isBluetoothGranted(): Boolean {
        return bluetoothGranted
    }

    // 已跳转到蓝牙搜索页
    private var bluetoothGranted = false

    override fun getContentView() = R.layout.modulemt53_activity_connect

    override fun initData() {
        findViewById<View>(R.id.layout_out).setOnClickListener { view ->
            onCloseClick(view)
        }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    override fun initView() {
        com.jaeger.library.StatusBarUtil.setColor(
            this,
            ContextCompat.getColor(this, R.color.app_title_bar_color),
            Color.TRANSPARENT
        )
        com.jaeger.library.StatusBarUtil.setLightMode(this)
        registerPrintReceiver()

        // BIND_AUTO_CREATE creates the service if it is not running. onServiceConnected fires
        // later, once the binder is available.
        serviceBound = bindService(
            Intent(applicationContext, MT53PrintService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    // 注册接收器
    private fun registerPrintReceiver() {
        if (!receiverRegistered) {
            // The receiver is registered here in initView, so connect broadcasts are only handled
            // after the screen's views are set up.
            val filter = IntentFilter().apply {
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_SUCCESS")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_CONNECT_FAIL")
                addAction("com.evbelor.modulemt53.ui.connect.ACTION_CONNECT_RELEASE")
            }
            registerReceiver(printReceiver, filter)
            receiverRegistered = true
        }
    }

    private fun dismissLoadingDialog() {
        // The reference is cleared only after a visible dialog is dismissed.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or non-OK search leaves this screen open behind it.
        if (resultCode == Activity.RESULT_OK && requestCode == searchRequestCode) {
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // Both releases are guarded by their flags, because unregistering a receiver that was
        // never registered, or unbinding a connection that was never bound, throws
        // IllegalArgumentException.
        if (receiverRegistered) {
            unregisterReceiver(printReceiver)
        }
        if (serviceBound) {
            unbindService(serviceConnection)
        }

        // 清理资源
        bluetoothGranted = false
        dismissLoadingDialog()
        // Disposing stops a pending lookup result from reaching this destroyed activity.
        connectDisposable?.dispose()

        super.onDestroy()
    }


}
