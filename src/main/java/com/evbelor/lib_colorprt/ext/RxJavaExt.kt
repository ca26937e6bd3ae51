package com.evbelor.lib_colorprt.ext

import com.evbelor.lib_colorprt.utils.RxKotlinDispatcher
import g3.a_2
import v2.g_2
import v2.n_2

fun <T> g_2<T>.async(): g_2<T> = this.B(a_2.a()).t(x2.a_2.a())

fun <T> n_2<T>.async(): n_2<T> = this.h(a_2.a()).e(x2.a_2.a())

/**
 * Errors go to RxKotlinDispatcher's errorDispatcher along with onError; onError and onComplete
 * default to no-ops.
 */
fun <T> g_2<T>.action(
    onSuccess: (T) -> Unit,
    onError: (String) -> Unit = {},
    onComplete: () -> Unit = {}
) = this.y({
    onSuccess(it)
}, { e ->
    RxKotlinDispatcher.INSTANCE.errorDispatcher.invoke(e, onError)
}, onComplete)

/**
 * Same as the g_2 version, without onComplete.
 */
fun <T> n_2<T>.action(
    onSuccess: (T) -> Unit,
    onError: (String) -> Unit = {}
) = this.f({
    onSuccess(it)
}, { e ->
    RxKotlinDispatcher.INSTANCE.errorDispatcher.invoke(e, onError)
})
