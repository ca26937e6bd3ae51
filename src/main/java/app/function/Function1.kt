/*
 * A one-argument function type that consumes P1 and produces R.
 */
package app.function

import kotlin.Function

interface Function1<in P1, out R> : Function<R> {
    operator fun invoke(p1: P1): R
}
