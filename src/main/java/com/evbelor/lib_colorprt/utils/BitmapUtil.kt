package com.evbelor.lib_colorprt.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.blankj.utilcode.util.ImageUtils

object BitmapUtil {
    /**
     * Reads only the image's bounds; the caller reads outWidth and outHeight.
     */
    fun getImageWidthHeight(path: String?): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return options
    }

    fun zoom(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    /**
     * The LOMO print: a white width x height canvas in printer pixels whose inner rectangle, inside
     * the given margins, holds the image centre-cropped. The image is turned upright by its EXIF
     * degree and, as in the preview, a landscape image whose degree is 0 or 180 is turned 90 more.
     */
    fun getLomoBitmap(
        context: Context, width: Float, height: Float,
        left: Float, top: Float, right: Float, bottom: Float, path: String?
    ): Bitmap {
        val result = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(Color.WHITE)
        val bounds = getImageWidthHeight(path)
        val degree = ImageUtils.getRotateDegree(path)
        var source = ImageUtils.getBitmap(path, width.toInt(), height.toInt()) ?: return result
        val turn = if (bounds.outWidth > bounds.outHeight && (degree == 0 || degree == 180)) degree + 90 else degree
        if (turn != 0) {
            source = ImageUtils.rotate(source, turn, source.width / 2f, source.height / 2f)
        }
        val inner = RectF(left, top, width - right, height - bottom)
        val scale = Math.max(inner.width() / source.width, inner.height() / source.height)
        val cropWidth = (inner.width() / scale).toInt()
        val cropHeight = (inner.height() / scale).toInt()
        val x = (source.width - cropWidth) / 2
        val y = (source.height - cropHeight) / 2
        canvas.drawBitmap(source, Rect(x, y, x + cropWidth, y + cropHeight), inner, Paint(Paint.FILTER_BITMAP_FLAG))
        return result
    }
}
