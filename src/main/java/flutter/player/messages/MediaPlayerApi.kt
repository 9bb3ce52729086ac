/*
 * Bridges Dart calls to native SkyMediaPlayer instances and sends player events back to Dart.
 * createSkyMediaPlayer pairs a new player with an engine texture in a PlayerHolder stored in
 * PlayerRegistry. Every call throws InvalidParameterException for a null message, and most calls
 * resolve their target id in the registry, throwing IllegalStateException for an unregistered id
 * before forwarding to the player. The player only receives a Surface on the first setSize call
 * for it. setListener installs a PlayerEventListener that relays player callbacks to Dart through
 * OnPlayerListenerApi on the main thread, and release removes the holder and frees both player and
 * texture.
 */
package flutter.player.messages

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import com.yy.skymedia.SkyMediaPlayer
import com.yy.skymedia.SkyTimeRange
import com.yy.skymedia.toSkyTimeRange
import flutter.player.messages.Messages.BooleanValueMessage
import flutter.player.messages.Messages.DoubleValueMessage
import flutter.player.messages.Messages.DurationModeMessage
import flutter.player.messages.Messages.FlagMessage
import flutter.player.messages.Messages.FrameDrawMessage
import flutter.player.messages.Messages.ListenerTargetMessage
import flutter.player.messages.Messages.LoopMessage
import flutter.player.messages.Messages.OnPlayerListenerApi
import flutter.player.messages.Messages.PlayFinishMessage
import flutter.player.messages.Messages.PlayProgressMessage
import flutter.player.messages.Messages.PlayStateChangedMessage
import flutter.player.messages.Messages.RenderFrameFinishMessage
import flutter.player.messages.Messages.SizeMessage
import flutter.player.messages.Messages.SkyMediaPlayerApi
import flutter.player.messages.Messages.TargetMessage
import flutter.player.messages.Messages.TargetRangeMessage
import flutter.player.messages.Messages.TextureMessage
import flutter.player.messages.Messages.TimelineListenerMessage
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.view.TextureRegistry
import java.security.InvalidParameterException

/**
 * Serves the player host calls from Dart. Each player is addressed by the id that
 * createSkyMediaPlayer hands out, and that id is looked up in PlayerRegistry on every call.
 */
class MediaPlayerApi(
    private val appContext: Context,
    private val textureRegistry: TextureRegistry,
    private val binaryMessenger: BinaryMessenger
) : SkyMediaPlayerApi {

    /**
     * Relays one player's callbacks to Dart, tagging each event with the listener id given to
     * setListener and the player's registry id. Being inner, it uses the outer binaryMessenger and
     * mainHandler.
     */
    inner class PlayerEventListener(
        private val listenerId: Long
    ) : SkyMediaPlayer.OnPlayerListener {
        /**
         * One OnPlayerListenerApi per listener, bound to the messenger the plugin was attached
         * with.
         */
        private val flutterApi = OnPlayerListenerApi(binaryMessenger)

        override fun onPlayProgress(
            player: SkyMediaPlayer,
            currentTime: Double,
            totalTime: Double
        ) {
            // Whatever thread the player calls back on, posting to the main looper moves the send
            // onto the platform thread, where Flutter's messenger is meant to be called. The id
            // lookup runs inside the post, so a player released in between gets no id and its
            // event is dropped.
            mainHandler.post {
                val event = PlayProgressMessage()
                event.onPlayerListenerId = listenerId
                event.target = PlayerRegistry.findPlayerId(player)
                event.currentTime = currentTime
                event.totalTime = totalTime
                if (event.target != null) {
                    // The reply callback is empty, so Dart's acknowledgement or failure is
                    // ignored.
                    flutterApi.onPlayProgress(event) { }
                }
            }
        }

        override fun onPlayStateChanged(
            player: SkyMediaPlayer,
            fromState: SkyMediaPlayer.PlayState,
            toState: SkyMediaPlayer.PlayState
        ) {
            mainHandler.post {
                val event = PlayStateChangedMessage()
                event.onPlayerListenerId = listenerId
                event.target = PlayerRegistry.findPlayerId(player)
                // States cross as enum ordinals, so the Dart side depends on PlayState's
                // declaration order: the third constant is sent as 2, and reordering the enum
                // changes every value.
                event.fromState = fromState.ordinal.toLong()
                event.toState = toState.ordinal.toLong()
                if (event.target != null) {
                    flutterApi.onPlayStateChanged(event) { }
                }
            }
        }

        override fun onRenderFrameFinish(player: SkyMediaPlayer?) {
            mainHandler.post {
                val event = RenderFrameFinishMessage()
                event.onPlayerListenerId = listenerId
                // player is nullable here; findPlayerId returns null for a null player, so nothing
                // is sent for it.
                event.target = PlayerRegistry.findPlayerId(player)
                if (event.target != null) {
                    flutterApi.onRenderFrameFinish(event) { }
                }
            }
        }

        override fun onPlayFinish(player: SkyMediaPlayer?) {
            mainHandler.post {
                val event = PlayFinishMessage()
                event.onPlayerListenerId = listenerId
                event.target = PlayerRegistry.findPlayerId(player)
                if (event.target != null) {
                    flutterApi.onPlayFinish(event) { }
                }
            }
        }
    }

    /**
     * Logical-to-pixel factor used by setSize, read once when the API is built; later density
     * changes are not seen.
     */
    private val density = appContext.resources.displayMetrics.density
    /**
     * Main-thread handler through which every listener event is sent.
     */
    val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Ids start at 1 because currentId starts at 0 and is incremented before use. Ids are not
     * reused while the process lives. The texture id is separate and comes from getTexture.
     */
    override fun createSkyMediaPlayer(): TargetMessage {
        // The texture is created first, so if the engine refuses one the call fails before an id
        // is taken or a player is registered.
        val textureEntry = textureRegistry.createSurfaceTexture()
            ?: throw IllegalStateException("failed to create SurfaceTexture")
        val holder = PlayerHolder(SkyMediaPlayer(), textureEntry)
        // Prefix increment on the shared counter: with currentId at 4 this stores the holder under
        // 5 and returns 5.
        val id = ++PlayerRegistry.currentId
        PlayerRegistry.players[id] = holder
        return TargetMessage().apply {
            setId(id)
        }
    }

    override fun setDurationMode(arg: DurationModeMessage?) {
        if (arg == null) {
            throw InvalidParameterException("setDurationMode() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(arg.target)
        // durationMode arrives as a Long and is narrowed to Int before reaching the player.
        holder?.mediaPlayer?.setDurationMode(arg.durationMode.toInt()) ?: throw IllegalStateException("mediaPlayer is null")
    }

    override fun getAutoRedrawWhenTimelineChanged(arg: TargetMessage?): BooleanValueMessage {
        if (arg == null) {
            throw InvalidParameterException("getAutoRedrawWhenTimelineChanged() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(arg)
        val mediaPlayer = holder?.mediaPlayer ?: throw IllegalStateException("mediaPlayer is null")
        return BooleanValueMessage().apply {
            // The value comes straight from the player on each call; nothing is cached here.
            value = mediaPlayer.getAutoRedrawWhenTimelineChanged()
        }
    }

    override fun isPlaying(arg: TargetMessage?): BooleanValueMessage {
        if (arg == null) {
            throw InvalidParameterException("isPlaying() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(arg)
        val mediaPlayer = holder?.mediaPlayer ?: throw IllegalStateException("mediaPlayer is null")
        return BooleanValueMessage().apply {
            value = mediaPlayer.isPlaying()
        }
    }

    override fun setSize(msg: SizeMessage?) {
        if (msg == null) {
            throw InvalidParameterException("setSurfaceSize() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(msg.target)
        val textureEntry = holder?.surfaceTextureEntry ?: throw IllegalStateException("mediaPlayer is null")

        val textureHandle = textureEntry.surfaceTexture()
            ?: throw IllegalStateException("failed to create SurfaceTexture")
        // Logical size is scaled to pixels and truncated: 360 by 640 at density 2.75 gives a 990
        // by 1760 buffer. The texture is resized on every call, before the player is told.
        textureHandle.setDefaultBufferSize((msg.width * density).toInt(), (msg.height * density).toInt())
        val player = holder?.mediaPlayer ?: throw IllegalStateException("mediaPlayer is null")
        // The player's first call hands the surface to it; later calls only resize it.
        if (holder.surfaceCreated) {
            player.surfaceSizeChanged(
                (msg.width * density).toInt(),
                (msg.height * density).toInt()
            )
        } else {
            // The Surface wraps the texture's SurfaceTexture, so the player's frames land in the
            // texture whose id getTexture returns.
            val surface = Surface(textureHandle)
            player.surfaceChanged(
                surface,
                (msg.width * density).toInt(),
                (msg.height * density).toInt()
            )
            // Set only after surfaceChanged returns, so if that call throws, the next setSize
            // tries to hand over a surface again.
            holder.surfaceCreated = true
        }
        // Every setSize resets the play range, which replaces any range set earlier through
        // setPlayRange.
        player.setPlayRange(SkyTimeRange().apply {
            this.beginTime = 0.0
            this.endTime = -1.0
        })
    }

    override fun getCurrentTime(arg: TargetMessage?): DoubleValueMessage {
        if (arg == null) {
            throw InvalidParameterException("getCurrentTime() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(arg)
        val mediaPlayer = holder?.mediaPlayer ?: throw IllegalStateException("mediaPlayer is null")
        return DoubleValueMessage().apply {
            value = mediaPlayer.getCurrentTime()
        }
    }

    override fun setPlayRange(msg: TargetRangeMessage?) {
        if (msg == null) {
            throw InvalidParameterException("getCurrentTime() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(msg.target)
        val mediaPlayer = holder?.mediaPlayer ?: throw IllegalStateException("mediaPlayer is null")
        // Call this after setSize: any later setSize replaces this range with its own reset range.
        mediaPlayer.setPlayRange(msg.range.toSkyTimeRange())
    }

    override fun setLoopCount(msg: LoopMessage?) {
        if (msg == null) {
            throw InvalidParameterException("setNumberOfLoops() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(msg.target)
        // numberOfLoops arrives as a Long; toInt keeps only the low 32 bits, so values outside the
        // Int range wrap.
        holder?.mediaPlayer?.setNumberOfLoops(msg.numberOfLoops.toInt()) ?: throw IllegalStateException("mediaPlayer is null")
    }

    override fun setListener(msg: ListenerTargetMessage?) {
        if (msg == null) {
            throw InvalidParameterException("seek() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(msg.target)
        val mediaPlayer = holder?.mediaPlayer ?: throw IllegalStateException("mediaPlayer is null")
        // Each call replaces the player's listener, so only the most recent listener id receives
        // events for this player.
        mediaPlayer.onPlayerListener = PlayerEventListener(msg.onPlayerListenerId)
    }

    override fun setAutoRedrawWhenTimelineChanged(msg: FlagMessage?) {
        if (msg == null) {
            throw InvalidParameterException("setAutoRedrawWhenTimelineChanged() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(msg.target)
        val mediaPlayer = holder?.mediaPlayer ?: throw IllegalStateException("mediaPlayer is null")
        mediaPlayer.setAutoRedrawWhenTimelineChanged(msg.flag)
    }

    override fun getTexture(arg: TargetMessage?): TextureMessage {
        if (arg == null) {
            throw InvalidParameterException("setNumberOfLoops() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(arg)
        return TextureMessage().apply {
            // Returns the engine texture id, which is distinct from the player id; an unknown
            // player id throws before any message is built.
            textureId = (holder?.surfaceTextureEntry ?: throw IllegalStateException("mediaPlayer is null")).id()
        }
    }

    override fun seek(msg: FrameDrawMessage?) {
        if (msg == null) {
            throw InvalidParameterException("seek() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(msg.target)
        // The timestamp is converted to Double; draw is passed to the player unchanged.
        holder?.mediaPlayer?.seek(msg.timestamp.toDouble(), msg.draw) ?: throw IllegalStateException("mediaPlayer is null")
    }

    override fun release(arg: TargetMessage?) {
        if (arg == null) {
            throw InvalidParameterException("destroy() is called with null param")
        }
        // remove returns null for an unknown id, so releasing an id twice or releasing an unknown
        // id does nothing. The player's texture is released with it.
        PlayerRegistry.players.remove(arg.id)?.run {
            // The player is destroyed first, so it is gone before the surface it was given loses
            // its backing texture.
            mediaPlayer.destroy()
            surfaceTextureEntry.release()
        }
    }

    override fun reset(arg: TargetMessage?) {
        if (arg == null) {
            throw InvalidParameterException("play() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(arg)
        // reset keeps the holder and its texture registered; only release removes them.
        holder?.mediaPlayer?.reset() ?: throw IllegalStateException("mediaPlayer is null")
    }

    override fun detachTimeline(arg: TargetMessage?) {
        if (arg == null) {
            throw InvalidParameterException("detachTimeline() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(arg)
        holder?.mediaPlayer?.detachTimeline() ?: throw IllegalStateException("mediaPlayer is null")
    }

    override fun redrawLastFrame(arg: TargetMessage?) {
        if (arg == null) {
            throw InvalidParameterException("redrawLastFrame() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(arg)
        holder?.mediaPlayer?.redrawLastFrame() ?: throw IllegalStateException("mediaPlayer is null")
    }

    override fun pause(arg: TargetMessage?) {
        if (arg == null) {
            throw InvalidParameterException("pause() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(arg)
        holder?.mediaPlayer?.pause() ?: throw IllegalStateException("mediaPlayer is null")
    }

    override fun play(arg: TargetMessage?) {
        if (arg == null) {
            throw InvalidParameterException("play() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(arg)
        holder?.mediaPlayer?.play() ?: throw IllegalStateException("mediaPlayer is null")
    }

    override fun attachTimeline(arg: TimelineListenerMessage?) {
        if (arg == null) {
            throw InvalidParameterException("attachTimeline() is called with null param")
        }
        val holder = PlayerRegistry.getPlayer(arg.target)
        val mediaPlayer = holder?.mediaPlayer ?: throw IllegalStateException("mediaPlayer is null")
        // findTimeline resolves the timeline reference carried in the message; if the message has
        // none or nothing is found, the call throws before anything is attached.
        val timeline = arg.timeline?.findTimeline()
            ?: throw IllegalStateException("timeline is null")
        mediaPlayer.attachTimeline(timeline, null)
    }

}
