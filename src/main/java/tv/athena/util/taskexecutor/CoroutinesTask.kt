/*
 * Runs a suspend block as a GlobalScope job. The fluent setters store a run dispatcher and
 * optional callbacks, and runDelay launches on that dispatcher, waits, runs the block, then passes
 * its result or throwable to the matching callback inside withContext. Set everything before
 * starting: the launch takes runDispatcher as it is at that moment, while the callbacks and their
 * dispatchers are read only once the block ends.
 */
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [block] on a dispatcher (BG unless runOn says otherwise) and hands its result to
 * onResponse, or what it throws to onError. Both run on the task's dispatcher unless responseOn or
 * errorOn name another.
 */
class CoroutinesTask<T>(private val block: suspend CoroutineScope.() -> T) {
    companion object {
        /**
         * Getters, so Dispatchers.Main and Dispatchers.IO are looked up again on each read.
         */
        val UI: CoroutineDispatcher get() = Dispatchers.Main
        val BG: CoroutineDispatcher get() = Dispatchers.IO
    }

    private var runDispatcher: CoroutineDispatcher = BG
    private var responseDispatcher: CoroutineDispatcher? = null
    private var errorDispatcher: CoroutineDispatcher? = null
    private var responseCallback: ((T) -> Unit)? = null
    private var errorCallback: ((Throwable) -> Unit)? = null

    fun runOn(dispatcher: CoroutineDispatcher) = apply { runDispatcher = dispatcher }

    fun responseOn(dispatcher: CoroutineDispatcher) = apply { responseDispatcher = dispatcher }

    fun errorOn(dispatcher: CoroutineDispatcher) = apply { errorDispatcher = dispatcher }

    fun onResponse(callback: (T) -> Unit) = apply { responseCallback = callback }

    fun onError(callback: (Throwable) -> Unit) = apply { errorCallback = callback }

    /**
     * Only a positive delay waits, so 0 here, or a negative value such as -5, starts the block at
     * once.
     */
    fun run(): Job = runDelay(0)

    fun runDelay(delayMs: Int): Job = runDelay(delayMs.toLong())

    /** Starts the task after [delayMs] milliseconds. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    fun runDelay(delayMs: Long): Job = GlobalScope.launch(runDispatcher) {
        if (delayMs > 0) {
            delay(delayMs)
        }
        val result = try {
            block()
        } catch (t: Throwable) {
            // Read once into a local so the null check and the call use the same callback. With no
            // callback set, the throwable ends here and is not rethrown to the scope.
            val onError = errorCallback
            if (onError != null) {
                withContext(errorDispatcher ?: runDispatcher) { onError(t) }
            }
            return@launch
        }
        val onResponse = responseCallback
        if (onResponse != null) {
            withContext(responseDispatcher ?: runDispatcher) { onResponse(result) }
        }
    }
}

/** A task for work that should stay off the main thread. */
fun <T> heavy(block: suspend CoroutineScope.() -> T): CoroutinesTask<T> = CoroutinesTask(block)
