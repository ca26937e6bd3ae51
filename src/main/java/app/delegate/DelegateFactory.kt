/*
 * Hands out a new ValueDelegate, typed as a write-only ReadWriteDelegate, per call.
 */
package app.delegate

object DelegateFactory {

    fun <T : Any> newDelegate(): ReadWriteDelegate<Any?, T> {
        return ValueDelegate();
    }

}
