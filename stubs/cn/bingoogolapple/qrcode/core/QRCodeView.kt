// Stand-in for BGAQRCode's scanner view (cn.bingoogolapple.qrcode.core, not served): the back camera's
// preview with the scan box over it; while spotting, each preview frame goes to the subclass's decoder
// (ZXingView) until one holds a code, which is handed to the Delegate and ends the spotting.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Rect
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import java.io.IOException

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs),
    SurfaceHolder.Callback, Camera.PreviewCallback {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    val scanBoxView = ScanBoxView(context)
    private var delegate: Delegate? = null
    private var camera: Camera? = null
    private var surface: SurfaceHolder? = null
    private var spotting = false
    private var dark = false

    init {
        addView(SurfaceView(context).apply { holder.addCallback(this@QRCodeView) })
        addView(scanBoxView.apply { visibility = View.GONE })
    }

    /** Decodes the area of a camera frame (NV21); null when it holds no code. */
    protected abstract fun processData(data: ByteArray, width: Int, height: Int, area: Rect): String?

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    fun startCamera() {
        if (camera != null) return
        val opened = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
        if (opened == null) {
            delegate?.onScanQRCodeOpenCameraError()
            return
        }
        opened.setDisplayOrientation(90)
        camera = opened
        surface?.let { startPreview(it) }
        requestFrame()
    }

    fun startSpotAndShowRect() {
        spotting = true
        scanBoxView.visibility = View.VISIBLE
        requestFrame()
    }

    fun stopCamera() {
        spotting = false
        scanBoxView.visibility = View.GONE
        camera?.run {
            setOneShotPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    private fun requestFrame() {
        if (spotting) camera?.setOneShotPreviewCallback(this)
    }

    private fun startPreview(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: IOException) {
            delegate?.onScanQRCodeOpenCameraError()
        }
    }

    /** Frames come on the main thread, one at a time; each is decoded before the next is asked for. */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (!spotting || data == null || camera == null) return
        val size = camera.parameters.previewSize
        var luma = 0L
        for (i in 0 until size.width * size.height step 16) luma += data[i].toInt() and 0xff
        val isDark = luma * 16 / (size.width * size.height) < 60
        if (isDark != dark) {
            dark = isDark
            delegate?.onCameraAmbientBrightnessChanged(isDark)
        }
        val area = if (scanBoxView.isOnlyDecodeScanBoxArea) ScanBoxView.box(size.width, size.height)
        else Rect(0, 0, size.width, size.height)
        val result = processData(data, size.width, size.height, area)
        if (result == null) return requestFrame()
        spotting = false
        delegate?.onScanQRCodeSuccess(result)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surface = holder
        startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surface = null
        camera?.stopPreview()
    }
}
