/*
 * A delegate contract with only the setValue operator that property assignment calls.
 */
package app.delegate

import kotlin.reflect.KProperty

interface ReadWriteDelegate<in T, in V> {
    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
