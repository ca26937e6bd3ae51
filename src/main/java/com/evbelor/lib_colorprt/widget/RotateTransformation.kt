/*
 * Rotates each decoded bitmap by a fixed angle into a new bitmap. The angle also drives equals,
 * hashCode and the disk cache key, so Glide keeps the results for different angles apart.
 */
package com.evbelor.lib_colorprt.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that turns the image by the given degrees.
 */
class RotateTransformation(context: Context, private val rotateRotationAngle: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(rotateRotationAngle)
        // outWidth and outHeight are not used. createBitmap sizes the result to the rotated
        // bounds, so at 90 degrees a 400 × 300 bitmap becomes 300 × 400.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key text is "rotate" followed by the float angle, for example "rotate90.0".
        messageDigest.update("rotate$rotateRotationAngle".toByteArray())
    }

    override fun equals(other: Any?) = other is RotateTransformation && other.rotateRotationAngle == rotateRotationAngle

    override fun hashCode() = rotateRotationAngle.hashCode()
}
