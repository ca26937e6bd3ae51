package com.evbelor.lib_colorprt.utils

import com.blankj.utilcode.util.Utils
import com.evbelor.lib_colorprt.R
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Turns an Rx error into a message for the user and hands it to the caller's onError.
 */
object RxKotlinDispatcher {
    val errorDispatcher: (Throwable, (String) -> Unit) -> Unit = { e, onError ->
        val message = when (e) {
            is SocketTimeoutException -> Utils.getApp().getString(R.string.colorprt_network_timeout)
            is HttpException -> Utils.getApp().getString(R.string.colorprt_server_error, e.code())
            is IOException -> Utils.getApp().getString(R.string.colorprt_network_error)
            else -> e.message ?: e.toString()
        }
        onError(message)
    }
}
