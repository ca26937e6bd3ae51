/*
 * Scans a QR code with the camera and returns the decoded text to the calling screen as the "code"
 * extra with RESULT_OK. A non-cancelable tip dialog opens on each visit until the user taps its
 * "don't show again" button, which saves false under "showScanSecurityDialog". The camera starts
 * and recognition begins in onResume, stops in onPause and is released in onDestroy, so scanning
 * runs only while the screen is in the foreground. An empty decode result does not return; it
 * shows a retry dialog that restarts recognition.
 */
package com.evbelor.lib_colorprt.ui.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Vibrator
import android.widget.Button

import cn.bingoogolapple.qrcode.core.QRCodeView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.evbelor.base.base.BaseActivity
import com.evbelor.lib_colorprt.R

import kotlinx.android.synthetic.main.colorprt_activity_scan_qrcode.*

import com.tbruyelle.rxpermissions2.RxPermissions

@Route(path = "/colorprt/ScanAuthCodeActivity")
class ScanAuthCodeActivity : BaseActivity(), QRCodeView.Delegate {

    override fun getContentView(): Int {
        return R.layout.colorprt_activity_scan_qrcode
    }

    override fun initData() {
        // The default of true means the tip shows until btnNoShow has stored false.
        if (SPUtils.getInstance().getBoolean("showScanSecurityDialog", true)) {
            showScanSecurityCodeDialog()
        }
    }

    override fun initView() {
        topbar.setTitle("防伪码扫码")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }

        // 动态获取相机权限
        RxPermissions(this).request(
            Manifest.permission.CAMERA
        )
            .subscribe { }
    }


    // 扫描二维码相关

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onDestroy() {
        // The scanner view is released before the base class tears the activity down.
        zxingview.onDestroy()
        super.onDestroy()
    }

    override fun onPause() {
        zxingview.stopCamera()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The delegate is set again on every resume, so scan callbacks reach this activity.
        zxingview.setDelegate(this)
        // False makes the view decode the whole preview, not just the area inside the scan box.
        zxingview.scanBoxView.isOnlyDecodeScanBoxArea = false
        zxingview.startCamera()
        zxingview.startSpotAndShowRect()
    }

    override fun onScanQRCodeOpenCameraError() {
        ToastUtils.showShort(getString(R.string.colorprt_open_camera_error))
    }

    override fun onScanQRCodeSuccess(result: String) {
        vibrate()
        // An empty string counts as a failed scan; the user must press retry, because the dialog
        // cannot be dismissed by back or an outside touch.
        if (result.isEmpty()) {
            val tipDialog = MaterialDialog(this).apply {
                setTheme(R.style.colorprt_MD_Dialog)
                cornerRadius(5f)
                cancelable(false)
                cancelOnTouchOutside(false)
                message(R.string.colorprt_scan_err)
                positiveButton(R.string.colorprt_retry) {
                    dismiss()
                    // The qualified this is needed because inside apply the receiver is the
                    // dialog; calling this again resumes recognition.
                    this@ScanAuthCodeActivity.zxingview.startSpotAndShowRect()
                }
                show()
            }
        } else {
            val intent = Intent().apply {
                putExtra("code", result)
            }
            // The caller reads the scanned text from the "code" extra.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 扫码振动反馈
     */
    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // Gives a 100 ms pulse as feedback for each decoded result, empty ones included.
        vibrator.vibrate(100)
    }

    /**
     *  扫码推荐显示弹窗
     */
    private fun showScanSecurityCodeDialog() {
        val tipDialog = MaterialDialog(this).apply {
            setTheme(R.style.colorprt_MD_Dialog)
            cornerRadius(5f)
            cancelable(false)
            cancelOnTouchOutside(false)
            // The custom layout supplies the two buttons looked up below.
            customView(R.layout.colorprt_dialog_scan_security, null, false, true, false, false)
            show()
        }

        // 点击知道了的事件，保留
        val btnIKnown = tipDialog.findViewById<Button>(R.id.btn_iKnown)
        // A listener is attached only when the layout contains the button.
        btnIKnown?.setOnClickListener {
            tipDialog.dismiss()
        }
        // 点击不再显示的事件，屏蔽推荐弹窗
        val btnNoShow = tipDialog.findViewById<Button>(R.id.btn_noShow)
        btnNoShow?.setOnClickListener {
            // The third argument true commits the flag synchronously before the dialog closes.
            SPUtils.getInstance().put("showScanSecurityDialog", false, true)
            tipDialog.dismiss()
        }


    }
}
