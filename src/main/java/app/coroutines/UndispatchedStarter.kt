/*
 * Runs coroutine bodies at once on the calling thread instead of dispatching them, then forwards
 * what they produce. The two starters install the completion context's thread context around the
 * body call and restore it in finally. They resume the probed completion only when the body
 * returned a value or threw, because a suspended body resumes it later itself.
 * runUndispatchedResult instead feeds the body's outcome into a ScopeCoroutine's completing state
 * and returns the final value or COROUTINE_SUSPENDED, or throws the failure's cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutines

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.unboxState

/**
 * 在当前线程直接执行协程体,不经过调度器;执行期间使用[completion]上下文的线程上下文
 * */
internal fun <T> (suspend () -> T).startCoroutineUndispatched(completion: Continuation<T>) {
    // probeCoroutineCreated lets debug probes wrap the completion. The returned continuation is
    // the one the body receives and the one that gets resumed.
    val probedCompletion: Continuation<T> = probeCoroutineCreated(completion)
    kotlin.runCatching {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            (this as Function1<Continuation<T>, Any?>).invoke(probedCompletion)
        } finally {
            // Restoring in finally gives the caller back its thread context even when the body
            // throws.
            restoreThreadContext(context, oldValue)
        }
    }.onSuccess {
        // COROUTINE_SUSPENDED means the body parked and will resume probedCompletion on its own,
        // so resuming here too would complete it twice.
        if (it !== COROUTINE_SUSPENDED) {
            probedCompletion.resumeWith(Result.success(it as T))
        }
    }.onFailure {
        probedCompletion.resumeWith(Result.failure(it))
    }
}

/**
 * 带接收者的版本
 * */
fun <R, T> (suspend (R) -> T).startCoroutineUndispatchedWithReceiver(receiver: R,
    completion: Continuation<T>
){
    val probedCompletion: Continuation<T> = probeCoroutineCreated(completion)
    kotlin.runCatching {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, probedCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    }.onSuccess {
        if (it !== COROUTINE_SUSPENDED) {
            probedCompletion.resumeWith(Result.success(it as T))
        }
    }.onFailure {
        probedCompletion.resumeWith(Result.failure(it))
    }
}

/**
 * 直接执行[block],并返回[coroutine]的完成结果;需要等待时返回[COROUTINE_SUSPENDED]
 * */
internal fun <T, R> runUndispatchedResult(
    coroutine: ScopeCoroutine<T>,
    receiver: R,
    block: suspend R.() -> T,
): Any? {
    // A throw from block is wrapped with CompletedExceptionally, so it takes the same completion path as a returned
    // value.
    var result: Any? = runCatching {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, coroutine)
    }.getOrElse {
        CompletedExceptionally(it)
    }

    if (result == COROUTINE_SUSPENDED) {
        result = COROUTINE_SUSPENDED
    } else {
        // makeCompletingOnce hands the outcome, a plain value or CompletedExceptionally, to the
        // coroutine. The returned state shows whether children still have to finish.
        val state: Any? = coroutine.makeCompletingOnce(result)
        // A state equal to COMPLETING_WAITING_CHILDREN is reported as COROUTINE_SUSPENDED, not as a value.
        if (state == COMPLETING_WAITING_CHILDREN) {
            result = COROUTINE_SUSPENDED
        } else {
            // 若完成状态为异常,则抛出其原因
            if (state is CompletedExceptionally) {
                throw state.cause
            }
            // Any other state is unwrapped with unboxState before it is returned.
            result = state.unboxState()
        }
    }
    return result

}
