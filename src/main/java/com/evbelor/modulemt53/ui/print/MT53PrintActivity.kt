/*
 * Shows a preview of the image at filePath and runs one print job through MT53PrintService,
 * reporting printer state in tv_status. initView loads the preview, registers PrintReceiver for
 * the service's status broadcasts and binds the service; once connected, the binder is asked to
 * listen for print status and then to query it. A standby broadcast opens a ready dialog whose
 * confirm button converts the file to a bitmap on a background thread and passes it to
 * printBitmap. Other broadcasts update the status text or open a modal that ends the activity; a
 * send-finish broadcast saves arTarget; onDestroy undoes the bind and the registration.
 */
package com.evbelor.modulemt53.ui.print

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Color
import android.os.IBinder
import android.widget.Button
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.FileUtils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.app.GlideApp
import com.evbelor.lib_colorprt.utils.BitmapUtil
import com.evbelor.lib_colorprt.utils.FileUtil
import com.evbelor.lib_colorprt.widget.RotateTransformation
import com.evbelor.lib_colorprt.widget.ar.ARTarget
import com.evbelor.modulemt53.R
import com.evbelor.modulemt53.service.MT53PrintService
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import executors.AppExecutors
import kotlinx.android.synthetic.main.modulemt53_activity_print.*

@Route(path = "/mt53/MT53PrintActivity")
class MT53PrintActivity : BaseActivity() {
    // Set from the "arTarget" extra by the injector; after the print data has been sent it is
    // saved with saveOrUpdate, and it is cleared in onDestroy.
    @Autowired(name = "arTarget")
    @JvmField
    var arTarget: ARTarget? = null

    // Path of the image that is previewed, checked for existence and converted to JPEG before
    // printing.
    @JvmField
    @Autowired(name = "filePath")
    var filePath: String? = null

    private var rightButton: Button? = null
    private var backButton: QMUIAlphaImageButton? = null
    // Written on the background thread once the ready dialog is confirmed, then handed to
    // printBitmap.
    var bitmap: Bitmap? = null

    // Lets onDestroy unregister only a receiver that was registered, because unregisterReceiver
    // throws IllegalArgumentException for an unknown receiver.
    private var receiverRegistered: Boolean = false
    // Null until onServiceConnected assigns the binder.
    var printService: MT53PrintService.PrintBinder? = null
    // Holds the result of bindService, so onDestroy unbinds only after a bind that succeeded.
    private var serviceBound = false

    // Set to true only in the ready dialog's confirm handler and never reset, so it stays true for
    // the rest of this activity's life.
    private var isReady: Boolean = false

    override fun getContentView(): Int {
        return R.layout.modulemt53_activity_print
    }

    override fun initData() {
    }

    // Colours the status bar and builds the top bar; both of its buttons lead to the same quit
    // confirmation as onBackPressed.
    fun initTopBar() {
        com.jaeger.library.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_title_bar_color), 0)
        com.jaeger.library.StatusBarUtil.setLightMode(this)

        topbar.setTitle(resources.getString(R.string.modulemt53_printing))
        topbar.setBottomDividerAlpha(0)
        backButton = topbar.addLeftImageButton(R.drawable.ic_nav_btn_back, R.id.modulemt53_tabbar_btn_back)
        backButton?.setOnClickListener { showQuitDialog() }
        rightButton = topbar.addRightTextButton(R.string.modulemt53_dismiss, R.id.modulemt53_tabbar_btn_next)
        rightButton?.setTextColor(Color.BLACK)
        rightButton?.setOnClickListener { showQuitDialog() }
    }

    override fun initView() {
        initTopBar()

        // Disk and memory caching are both turned off, so every opening decodes the file again
        // instead of reusing a cached image for the same path.
        val options = RequestOptions()
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)

        // The stored width and height, together with the EXIF rotation, decide the preview angle.
        val bitmapOptions = BitmapUtil.getImageWidthHeight(filePath)
        val degree = ImageUtils.getRotateDegree(filePath)
        var angle = 0f

        if (degree > 0) {
            angle = degree.toFloat()
        }
        //横向图片再调整90度
        if (bitmapOptions.outWidth > bitmapOptions.outHeight) {
            // Examples: a landscape file with no EXIF rotation goes from 0 to 90; a landscape file
            // with EXIF 90 goes to 0 and is not rotated; a portrait file with EXIF 270 keeps 270.
            if (angle > 0) {
                angle -= 90f
            } else {
                angle += 90f
            }
        }
        // angle is never negative here, so 0 is the only value that skips the rotation transform.
        if (angle > 0) {
            options.transform(RotateTransformation(baseContext, angle))
        }
        GlideApp
            .with(baseContext)
            .load(filePath)
            .apply(options)
            .into(iv_prv)

        // The receiver is registered before the service is bound, so it is already listening when
        // the connection callback asks the service for status.
        registerReceiver(receiver, intentFilter)
        receiverRegistered = true

        // BIND_AUTO_CREATE starts the service if it is not running.
        serviceBound = bindService(
            Intent(applicationContext, MT53PrintService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    // Built once and passed to registerReceiver. Several actions listed here, such as Idle, Ready,
    // RibbonFailed, ribbon_missing, print_fail and error, have no branch or an empty branch in
    // PrintReceiver and so change nothing.
    private val intentFilter by lazy {
        IntentFilter()
            .apply {
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Idle")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Ready")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Start")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Finish")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_Failed")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_RibbonFailed")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_PaperFailed")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_PaperJam")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_DataTimeOut")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_SMARTSEET")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_PAPERFEED")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_PREHEAT")
                addAction("com.evbelor.modulemt53.service.ACTION_AUTO_PR_OVERTEMP")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_COVER_OPENED")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_paper_missing")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_ribbon_missing")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_data_error")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_paper_error")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_print_fail")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_ribbon_error")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_power_low")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_printer_err")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_headpiece_temperature_high")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_battery_temperature_high")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_carbon_not_match")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_standby")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_error")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_SEND_FINISH")
                addAction("com.evbelor.modulemt53.service.ACTION_PRINTER_SEND_FAIL")
                addAction("com.prt.colorprt.service.bluetooth_disconnect")
            }
    }

    // Lazy, so the same instance is registered in initView and unregistered in onDestroy.
    private val receiver by lazy { PrintReceiver() }

    // unbindService must get the same ServiceConnection that bindService got; lazy initialisation
    // keeps a single instance.
    private val serviceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // The cast only works for the in-process PrintBinder returned by MT53PrintService.
                // The binder listens for automatic print status before it queries status.
                printService = service as MT53PrintService.PrintBinder?
                printService?.listenAutoPrintStatus()
                printService?.queryStatus()
            }

            /**
             * printService keeps the old binder after a disconnect.
             */
            override fun onServiceDisconnected(name: ComponentName) {}
        }
    }

    // An inner class, so it can use the activity's dialogs, isReady and arTarget. Each show*
    // helper writes one string into tv_status.
    inner class PrintReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Dialogs are shown straight from onReceive, which Android runs on the main thread for
            // a receiver registered without a Handler. Actions that match no branch are ignored.
            when (intent.action) {
                "com.prt.colorprt.service.bluetooth_disconnect" -> {
                    // showMsgDialog opens a modal whose only button closes the activity.
                    showMsgDialog(R.string.modulemt53_device_disconnect)
                }

                "com.evbelor.modulemt53.service.ACTION_AUTO_PR_Start" -> {
                    AppExecutors.instance.mainThread().execute { showPrinting(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_AUTO_PR_Finish" -> {
                    // After success the user chooses between the home route, which navigates to
                    // the MT53 main activity and then finishes, and returning to the preview,
                    // which only finishes.
                    AppExecutors.instance.mainThread().execute { showPrintSuccess(this@MT53PrintActivity) }
                    val mDialog = MaterialDialog(this@MT53PrintActivity)
                    this@MT53PrintActivity.setTheme(R.style.modulemt53_MD_Dialog_btn_black)
                    mDialog.cornerRadius(5f)
                    mDialog.message(R.string.modulemt53_print_success)
                    mDialog.positiveButton(R.string.modulemt53_back_to_home) {
                        ARouter.getInstance().build("/mt53/MT53MainActivity").navigation()
                        finish()
                    }
                    mDialog.negativeButton(R.string.modulemt53_back_to_preview) { finish() }
                    mDialog.show()
                }

                "com.evbelor.modulemt53.service.ACTION_AUTO_PR_Failed" -> {
                    showMsgDialog(R.string.modulemt53_print_fail_check_and_retry)
                }

                "com.evbelor.modulemt53.service.ACTION_AUTO_PR_RibbonFailed" -> {
                }

                "com.evbelor.modulemt53.service.ACTION_AUTO_PR_PaperFailed" -> {
                    AppExecutors.instance.mainThread().execute { showPaperMissing(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_AUTO_PR_PaperJam" -> {
                    AppExecutors.instance.mainThread().execute { showPaperJam(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_AUTO_PR_DataTimeOut" -> {
                    // A timeout both opens the closing modal and sets the status text.
                    showMsgDialog(R.string.modulemt53_send_data_timeout)
                    AppExecutors.instance.mainThread().execute { showSendDataTimeout(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_COVER_OPENED" -> {
                    AppExecutors.instance.mainThread().execute { showPaperNotReady(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_AUTO_PR_SMARTSEET" -> {
                    AppExecutors.instance.mainThread().execute { showSmartSet(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_AUTO_PR_PAPERFEED" -> {
                    AppExecutors.instance.mainThread().execute { showPaperFeed(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_AUTO_PR_PREHEAT" -> {
                    AppExecutors.instance.mainThread().execute { showPreheat(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_AUTO_PR_OVERTEMP" -> {
                    AppExecutors.instance.mainThread().execute { showHeadTemperatureHigh(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_paper_missing" -> {
                    AppExecutors.instance.mainThread().execute { showPaperMissingNotice(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_standby" -> {
                    // Standby means the printer has recovered, so a pending error modal is hidden;
                    // msgDialog is not cleared, and a later error reuses it.
                    msgDialog?.dismiss()
                    AppExecutors.instance.mainThread().execute { showPrintReady(this@MT53PrintActivity) }
                    // Standby can be broadcast repeatedly. The dialog opens only before a job has
                    // been confirmed, and only when no ready dialog is already showing.
                    if (!isReady && (readyDialog == null || readyDialog?.isShowing == false)) {
                        showReadyDialog()
                    }
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_paper_error" -> {
                    AppExecutors.instance.mainThread().execute { showPaperError(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_carbon_not_match" -> {
                    AppExecutors.instance.mainThread().execute { showRibbonNotMatch(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_STATUS_power_low" -> {
                    AppExecutors.instance.mainThread().execute { showPowerLow(this@MT53PrintActivity) }
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_SEND_FINISH" -> {
                    // Hides the progress shown when the ready dialog was confirmed, shows the
                    // send-finished status, and then saves arTarget with saveOrUpdate using the
                    // condition "id = ?" and the target's id.
                    dismissProgress()
                    //发送打印任务完成
                    AppExecutors.instance.mainThread().execute { showSendFinish(this@MT53PrintActivity) }
                    //保存打印记录
                    arTarget?.let { it.saveOrUpdate("id = ?", it.id.toString()) }
                }

                "com.evbelor.modulemt53.service.ACTION_PRINTER_SEND_FAIL" -> {
                    AppExecutors.instance.mainThread().execute { showSendFail(this@MT53PrintActivity) }
                    // A send failure sets the status text and opens the modal that closes the
                    // activity.
                    showMsgDialog(R.string.modulemt53_send_fail)
                }
            }
        }

        /**
         * showPaperJam uses the same string as showPaperError, and showPaperMissingNotice the same
         * string as showPaperMissing, so those pairs of actions show identical text.
         */
        fun showSendFail(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_send_fail)
        }

        fun showRibbonNotMatch(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_ribbon_not_match)
        }

        fun showPaperError(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_paper_error)
        }

        fun showPowerLow(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_power_low)
        }

        fun showPaperMissing(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_paper_missing)
        }

        fun showPaperJam(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_paper_error)
        }

        fun showSendDataTimeout(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_send_data_timeout)
        }

        fun showPrintSuccess(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_print_success)
        }

        fun showPaperNotReady(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_paper_not_ready)
        }

        fun showPaperMissingNotice(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_paper_missing)
        }

        fun showSmartSet(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_smartseet)
        }

        fun showPaperFeed(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_paperfeed)
        }

        fun showPreheat(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_preheat)
        }

        fun showHeadTemperatureHigh(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_headpiece_temperature_high)
        }

        fun showPrinting(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_printing)
        }

        fun showPrintReady(activity: MT53PrintActivity) {
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_cp4_print_ready)
        }

        /**
         * Besides setting the status text, this also shows a short toast.
         */
        fun showSendFinish(activity: MT53PrintActivity) {
            ToastUtils.showShort(R.string.modulemt53_send_finish)
            activity.tv_status.text = activity.resources.getText(R.string.modulemt53_send_finish)
        }
    }

    // Back does not close the screen at once; it asks for confirmation first.
    override fun onBackPressed() {
        showQuitDialog()
    }

    // Unbinds and unregisters only what initView actually did, then drops arTarget before the base
    // class is destroyed.
    override fun onDestroy() {
        if (serviceBound) {
            unbindService(serviceConnection)
        }
        if (receiverRegistered) {
            unregisterReceiver(receiver)
        }
        arTarget = null
        super.onDestroy()
    }

    // The confirm button finishes the activity; the dismiss button has no callback and only closes
    // the dialog.
    private fun showQuitDialog() {
        val mDialog = MaterialDialog(this)
        this.setTheme(R.style.modulemt53_MD_Dialog)
        mDialog.cornerRadius(5f)
        mDialog.message(R.string.modulemt53_be_sure_quit)
        mDialog.positiveButton(R.string.modulemt53_sure) {
            finish()
        }
        mDialog.negativeButton(R.string.modulemt53_dismiss)
        mDialog.show()
    }

    // A single message dialog shared by all error broadcasts: it is created on first use, and
    // later calls only replace its message.
    var msgDialog: MaterialDialog? = null

    // Example: a Failed broadcast creates and shows the dialog; a later DataTimeOut replaces the
    // text in the same dialog instead of stacking a second one. The dialog ignores outside taps
    // and back, so its button, which also finishes the activity, is the only way out.
    private fun showMsgDialog(@StringRes msg: Int) {
        if (msgDialog == null) {
            val dialog = MaterialDialog(this)
            this.setTheme(R.style.modulemt53_MD_Dialog)
            dialog.cornerRadius(5f)
            dialog.message(msg)
            dialog.cancelOnTouchOutside(false)
            dialog.cancelable(false)
            dialog.positiveButton(R.string.modulemt53_sure) {
                dialog.dismiss()
                finish()
            }
            dialog.show()
            msgDialog = dialog
        }
        msgDialog?.message(msg)
        // msgDialog cannot be null here, because the branch above assigns it whenever it was null.
        if (!msgDialog!!.isShowing) {
            msgDialog?.show()
        }
    }

    // The most recently created ready dialog; the standby branch checks isShowing on it to avoid
    // stacking dialogs.
    var readyDialog: MaterialDialog? = null

    // A modal that cannot be cancelled: dismiss closes the activity, confirm starts the job.
    private fun showReadyDialog() {
        val dialog = MaterialDialog(this)
        this.setTheme(R.style.modulemt53_MD_Dialog)
        dialog.cornerRadius(5f)
        dialog.message(R.string.modulemt53_printer_standby_start_now)
        dialog.cancelOnTouchOutside(false)
        dialog.cancelable(false)
        dialog.negativeButton(R.string.modulemt53_dismiss) {
            dialog.dismiss()
            finish()
        }
        dialog.positiveButton(R.string.modulemt53_sure) {
            dialog.dismiss()
            // Sending starts only when the file at filePath exists. The JPEG conversion and scaling,
            // both bounded to 640 by 960, run off the main thread.
            if (FileUtils.isFileExists(filePath)) {
                showProgress(R.string.modulemt53_sending)
                // Set as soon as the job is confirmed, so standby broadcasts that come while it is
                // still converted and sent no longer reopen the ready dialog.
                isReady = true
                // The progress indicator stays on screen until the SEND_FINISH branch of
                // PrintReceiver calls dismissProgress.
                AppExecutors.instance.background().execute {
                    bitmap = ImageUtils.getBitmap(FileUtil.fileToJPEG(filePath, 640, 960), 640, 960)
                    printService!!.printBitmap(bitmap!!)
                }
            }
        }
        dialog.show()
        // Stored after show, so the standby branch sees isShowing as true while the dialog is
        // open.
        readyDialog = dialog
    }
}
