// Stand-in for BGAQRCode's scan box (cn.bingoogolapple.qrcode.core, not served): a square frame drawn in
// the middle of the scanner view; with isOnlyDecodeScanBoxArea only that middle square is decoded.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

class ScanBoxView(context: Context) : View(context) {
    var isOnlyDecodeScanBoxArea = false
    private val paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
        color = Color.GREEN
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(box(width, height), paint)
    }

    companion object {
        /** The middle square, 0.6 of the shorter side. */
        fun box(width: Int, height: Int): Rect {
            val side = minOf(width, height) * 3 / 5
            return Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2)
        }
    }
}
