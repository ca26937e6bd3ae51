// Stand-in for BGAQRCode's ZXing scanner view (cn.bingoogolapple.qrcode.zxing, not served): QRCodeView
// with ZXing's decoder (served).
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

class ZXingView(context: Context, attrs: AttributeSet?) : QRCodeView(context, attrs) {
    private val reader = MultiFormatReader()

    override fun processData(data: ByteArray, width: Int, height: Int, area: Rect): String? {
        val source = PlanarYUVLuminanceSource(data, width, height, area.left, area.top, area.width(), area.height(), false)
        return try {
            reader.decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            null
        } finally {
            reader.reset()
        }
    }
}
