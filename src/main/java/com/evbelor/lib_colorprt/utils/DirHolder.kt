/*
 * Returns the app cache directory and its PictureSelector subfolder, creating either one with
 * mkdirs if it is absent; the mkdirs result is not checked.
 */
package com.evbelor.lib_colorprt.utils

import android.content.Context
import java.io.File

object DirHolder {
    fun getCacheDir(context: Context): File {
        val file = context.getCacheDir()
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    fun getPictureSelectorSandboxCacheDir(context: Context): File {
        val file = File(getCacheDir(context), "PictureSelector")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }
}
