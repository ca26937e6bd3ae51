package executors

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The app's executors: a shared pool for background work and one that runs on the main thread.
 */
class AppExecutors private constructor() {
    private val background: Executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val mainThread = Executor { mainHandler.post(it) }

    fun background(): Executor = background

    fun mainThread(): Executor = mainThread

    companion object {
        val instance by lazy { AppExecutors() }
    }
}
