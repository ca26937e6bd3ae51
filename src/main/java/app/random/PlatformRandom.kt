/*
 * A Kotlin Random whose impl is read from a thread-local, so each thread draws from its own lazily
 * created java.util.Random.
 */
package app.random

internal class PlatformRandom : DelegatingRandom() {

    private val implStorage = ImplStorage()

    override val impl: java.util.Random
        get() = implStorage.get()

    // Keeps a separate java.util.Random for each thread
    private class ImplStorage : ThreadLocal<java.util.Random>() {
        // Runs on a thread's first get, using the default java.util.Random constructor.
        override fun initialValue(): java.util.Random = java.util.Random()
    }
}
