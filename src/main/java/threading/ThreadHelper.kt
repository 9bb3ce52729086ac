/*
 * Background tasks share one cached pool; main-thread tasks go through one main-looper handler.
 */
package threading

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's background pool and main-thread handler.
 */
object ThreadHelper {
    /**
     * No upper bound on threads; idle ones are reused.
     */
    private val pool: ExecutorService = Executors.newCachedThreadPool()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun execute(task: () -> Unit) {
        pool.execute(task)
    }

    @JvmStatic
    fun runAsync(task: () -> Unit) = execute(task)

    @JvmStatic
    fun runOnUi(task: () -> Unit) {
        // On the main thread the task runs at once, before runOnUi returns, rather than after the
        // current message.
        if (Looper.myLooper() == Looper.getMainLooper()) task() else mainHandler.post(task)
    }

    /** Runs [task] on the main thread after [delayMs] milliseconds. */
    @JvmStatic
    fun runDelayed(task: () -> Unit, delayMs: Long) {
        mainHandler.postDelayed(task, delayMs)
    }
}
