package com.evbelor.lib_colorprt.ext

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.FileUtils
import java.io.File

/**
 * Creates the ar folder when FileUtils.isFileExists returns false; mkdir makes only the last level.
 */
fun ARExternalDir(): String {
    val rtn = "${Utils.getApp().getExternalFilesDir(null)}/ar"
    if (!FileUtils.isFileExists(rtn)){
        File(rtn).mkdir()
    }
    return rtn
}

fun ARInnerDir(): String {
    // getDir itself creates the folder when needed.
    val rtn = Utils.getApp().getDir("ar", Context.MODE_PRIVATE).toString()
    if (!FileUtils.isFileExists(rtn)){
        File(rtn).mkdir()
    }
    return rtn
}
