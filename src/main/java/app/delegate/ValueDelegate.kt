/*
 * Keeps the latest value passed to setValue in a private field that starts as null.
 */
package app.delegate

import kotlin.reflect.KProperty

class ValueDelegate<T : Any> : ReadWriteDelegate<Any?, T> {

    private var value: T? = null

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value;
    }
}
