/*
 * Starts coroutines through their context's interceptor in a cancellable way, so a coroutine whose
 * job is already cancelled need not run its body. Each starter wraps its launch in try/catch and
 * hands any throw to resumeWithException, which fails the given completion first.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "OPT_IN_USAGE_ERROR")

package app.coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

/**
 * 以异常恢复[completion],然后重新抛出该异常
 */
fun resumeWithException(
    completion: Continuation<*>,
    exception: Throwable,
) {
    completion.resumeWith(Result.failure(exception))
    // The exception is still thrown after the completion has been failed, so the caller of a
    // starter sees it too.
    throw exception
}

/**
 * Similar to [startCoroutineCancellable], but for already created coroutine.
 */
fun Continuation<Unit>.startCoroutineCancellable(fatalCompletion: Continuation<*>) {
    try {
        // The coroutine already exists, so only interception and the first cancellable resume
        // remain. A failure is reported to fatalCompletion, not to this continuation.
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (exception: Throwable) {
        resumeWithException(fatalCompletion, exception)
    }
}

/**
 * 创建协程并经拦截器以可取消的方式启动;启动失败时以异常恢复[completion]
 */
fun <T> (suspend () -> T).startCoroutineCancellable(completion: Continuation<T>) {
    try {
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (exception: Throwable) {
        resumeWithException(completion, exception)
    }
}

/**
 * 带接收者的版本,[onCancellation]在协程被取消时调用
 */
fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>, onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted()
            .resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (exception: Throwable) {
        resumeWithException(completion, exception)
    }
}
