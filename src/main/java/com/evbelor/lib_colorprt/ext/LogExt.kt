/*
 * The functions are inline but empty, so callers still evaluate every argument they pass.
 */
package com.evbelor.lib_colorprt.ext

// These logging functions do nothing.

inline fun log(tag:String, str:Any){
}

inline fun log(str:Any){
}

inline fun logE(str:Any){
}

inline fun logI(str:Any){
}

inline fun logFile(str:Any){
}

inline fun logFile(type:Int, content:Any){
}
