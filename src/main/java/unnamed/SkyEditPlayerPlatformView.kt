/*
 * Serves a SkyEditPlayerView to Flutter as a platform view, built from the creation arguments. The
 * constructor copies the argument map into params with string keys, and getView later reads the
 * "timeline" entry to build and attach a SkyTimeline. The view is created once, then cached. The
 * instance listens to its own player, restarting playback from the start whenever the surface is
 * created or changed. The companion's currentView holds the most recently built player until
 * dispose clears it.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import com.yy.skymedia.SkyEditPlayerView
import com.yy.skymedia.SkyTimeline
import flutter.player.messages.findTimeline
import flutter.player.messages.timelineFromMap
import io.flutter.plugin.platform.PlatformView
import java.security.InvalidParameterException

class SkyEditPlayerPlatformView(private val context: Context, private val viewId: Int, args: Any?): PlatformView, SkyEditPlayerView.OnPlayStateListener, SkyEditPlayerView.OnCompletionListener, SkyEditPlayerView.OnSurfaceHolderCallback {

    /**
     * Filled once in init; non-map args leave it empty, and getView then throws.
     */
    private val params = HashMap<String, Any?>()
    private var playerView: SkyEditPlayerView? = null

    init {
        (args as? Map<*, *>)?.forEach {
            params[it.key.toString()] = it.value
        }
    }

    override fun dispose() {
        playerView?.destroy()
        currentView = null
    }

    /**
     * Returns the cached player on later calls, so the timeline is parsed and attached only once.
     */
    override fun getView(): View {
        playerView?.let {
            return it
        }

        Log.d("SkyEditPlayerViewTest", "getView() called $params")

        // A missing or non-map timeline makes getView throw rather than return an empty player.
        val timeline = parseTimeline() ?: throw InvalidParameterException("failed to get SkyTimeline instance.")

        val view = SkyEditPlayerView(context)
        view.id = viewId
        playerView = view

        // Shared by every instance, so building a second player replaces the first one's
        // reference.
        currentView = view

        view.attachTimeline(timeline)

        view.numberOfLoops = -1
        view.onPlayStateListener = this
        view.onCompletionListener = this
        view.onSurfaceHolderCallback = this

        return view
    }

    fun parseTimeline(): SkyTimeline? {
        val timelineRaw = params["timeline"] ?: return null // 可以不传

        if (timelineRaw !is Map<*, *>) {
            Log.d("SkyEditPlayerViewTest", "parseTimeline() called, but timeline param is not a map.")
            return null
        }

        // Keys are turned into strings for timelineFromMap, and duplicates after conversion keep
        // the last value.
        val map = HashMap<String, Any?>()
        timelineRaw.forEach {
            map[it.key.toString()] = it.value
        }

        val tlProps = timelineFromMap(map)
        return tlProps.findTimeline()
    }

    override fun onPlayStateChanged(view: SkyEditPlayerView?, state: SkyEditPlayerView.PlayState?) {
        Log.d("SkyEditPlayerViewTest", "onPlayStateChanged() called with: view = $view, state = $state")
    }

    override fun onCompletion(player: SkyEditPlayerView?) {

    }

    /**
     * Each surface size change seeks to 0.0 and plays again, restarting the timeline.
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        Log.d("SkyEditPlayerViewTest", "surfaceChanged() called with: holder = $holder, format = $format, width = $width, height = $height")
        playerView?.seek(0.0)
        playerView?.play()

    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        Log.d("SkyEditPlayerViewTest", "surfaceCreated() called with: holder = $holder")
        playerView?.seek(0.0)
        playerView?.play()

    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        Log.d("SkyEditPlayerViewTest", "surfaceDestroyed() called with: holder = $holder")
    }

    companion object {
        var currentView: SkyEditPlayerView? = null
    }

}
