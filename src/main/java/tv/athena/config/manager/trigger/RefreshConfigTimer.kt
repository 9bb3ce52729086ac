/*
 * Each tick posts the event and requeues itself on the main looper. Nothing here stops it, and the
 * first tick comes one interval after init.
 */
package tv.athena.config.manager.trigger

import android.os.Handler
import android.os.Looper
import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly

/**
 * Posts a RefreshConfigEvent every [intervalMs] once started.
 */
class RefreshConfigTimer(private val intervalMs: Long = 30 * 60 * 1000L) {
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            Sly.postMessage(RefreshConfigEvent())
            handler.postDelayed(this, intervalMs)
        }
    }

    fun init() {
        // Clears any queued tick so that a repeated init keeps one chain.
        handler.removeCallbacks(tick)
        handler.postDelayed(tick, intervalMs)
    }
}
