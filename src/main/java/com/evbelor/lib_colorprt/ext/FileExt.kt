package com.evbelor.lib_colorprt.ext

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.j_2
import java.io.File

/**
 * Creates the ar folder when j_2.v returns false; mkdir makes only the last level.
 */
fun ARExternalDir(): String {
    val rtn = "${Utils.getApp().getExternalFilesDir(null)}/ar"
    if (!j_2.v(rtn)){
        File(rtn).mkdir()
    }
    return rtn
}

fun ARInnerDir(): String {
    // getDir itself creates the folder when needed.
    val rtn = Utils.getApp().getDir("ar", Context.MODE_PRIVATE).toString()
    if (!j_2.v(rtn)){
        File(rtn).mkdir()
    }
    return rtn
}
