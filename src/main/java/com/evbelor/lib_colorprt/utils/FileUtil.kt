package com.evbelor.lib_colorprt.utils

import android.graphics.Bitmap
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.Utils
import java.io.File

object FileUtil {
    /**
     * Writes a JPEG copy of the image at path, scaled down to fit maxWidth x maxHeight, into the
     * cache folder and returns the copy's path.
     */
    fun fileToJPEG(path: String?, maxWidth: Int, maxHeight: Int): String {
        val bitmap = ImageUtils.getBitmap(path, maxWidth, maxHeight)
        val jpeg = File(Utils.getApp().cacheDir, "print_" + File(path).nameWithoutExtension + ".jpg")
        ImageUtils.save(bitmap, jpeg, Bitmap.CompressFormat.JPEG, true)
        return jpeg.absolutePath
    }
}
