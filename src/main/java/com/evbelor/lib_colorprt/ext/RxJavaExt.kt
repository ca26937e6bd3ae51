/*
 * async() subscribes on the IO scheduler and delivers on the Android main thread. action()
 * subscribes with lambdas and hands each error, together with the caller's String callback, to
 * RxKotlinDispatcher.errorDispatcher.
 */
package com.evbelor.lib_colorprt.ext

import com.evbelor.lib_colorprt.utils.RxKotlinDispatcher
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.async(): Observable<T> = this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.async(): Single<T> = this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Returns the Disposable from subscribe. onError and onComplete default to lambdas that do
 * nothing.
 */
fun <T> Observable<T>.action(
    onSuccess: (T) -> Unit,
    onError: (String) -> Unit = {},
    onComplete: () -> Unit = {}
) = this.subscribe({
    onSuccess(it)
}, { e ->
    RxKotlinDispatcher.errorDispatcher.invoke(e, onError)
}, onComplete)

/**
 * Same as the Observable version, without onComplete.
 */
fun <T> Single<T>.action(
    onSuccess: (T) -> Unit,
    onError: (String) -> Unit = {}
) = this.subscribe({
    onSuccess(it)
}, { e ->
    RxKotlinDispatcher.errorDispatcher.invoke(e, onError)
})
