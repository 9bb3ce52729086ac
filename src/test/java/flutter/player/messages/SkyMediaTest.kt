/*
 * Drives the media plugin's pigeon channels the way Dart would. Player and timeline calls go
 * through DartSide.send, and each reply is a map holding either "result" or "error". A player or
 * timeline is addressed by the map its create call returns, passed back unchanged as "target", and
 * events sent to Dart are captured with DartSide.listen. Playback and callbacks run on the main
 * looper, so tests move it forward with idle. The screen's decor view is the parent for the
 * platform view test.
 */
package flutter.player.messages

import android.os.Looper
import android.view.ViewGroup
import com.yy.skymedia.SkyEditPlayerView
import engine.EngineHolder
import io.flutter.plugin.common.StandardMessageCodec
import java.io.File
import java.security.InvalidParameterException
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import testutil.DartSide
import testutil.DartSide.waitFor

@RunWith(RobolectricTestRunner::class)
class SkyMediaTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var screen: ViewGroup

    @Before
    fun start() {
        screen = DartSide.startApp().get().window.decorView as ViewGroup
    }

    private fun player(method: String, message: Any?) = DartSide.send("dev.flutter.pigeon.SkyMediaPlayerApi.$method", message)

    private fun timeline(method: String, message: Any?) = DartSide.send("dev.flutter.pigeon.SkyTimelineApi.$method", message)

    /**
     * The cast fails when the reply holds an error instead, so a failing call stops the test at
     * that point.
     */
    private fun result(reply: Map<*, *>): Map<*, *> = reply["result"] as Map<*, *>

    /** A one-second timeline of 8 x 8 pixels: its address message. */
    private fun newTimeline(): Map<*, *> =
        result(timeline("createTimeline", mapOf("value" to "{\"duration\":1.0,\"width\":8,\"height\":8}")))

    /**
     * idleFor runs the main-looper tasks that fall due within the given time, moving the shadow
     * clock forward.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun playerChannelsReachTheSdkCallsTheirNamesSay() {
        val target = result(player("createSkyMediaPlayer", null))
        val of = mapOf("target" to target)
        // The texture id stays registered with the engine's renderer while the player lives, and
        // destroy unregisters it.
        val textureId = (result(player("getTexture", target))["textureId"] as Number).toLong()
        assertTrue(EngineHolder.engine!!.renderer.isRegistered(textureId))
        assertNull(player("setSurfaceSize", of + mapOf("width" to 120.0, "height" to 90.0))["error"])
        player("attachTimeline", of + mapOf("timeline" to newTimeline(), "onPlayerListenerId" to 5))

        player("seek", of + mapOf("timestamp" to 0.4, "draw" to true))
        assertEquals(0.4, result(player("getCurrentTime", target))["value"])
        // Setting a play range of 0.5 to 0.8 moves the current time from 0.4 to the range start
        // 0.5, and reset later returns there rather than to zero.
        player("setPlayRange", of + mapOf("range" to mapOf("beginTime" to 0.5, "endTime" to 0.8)))
        assertEquals(0.5, result(player("getCurrentTime", target))["value"])

        player("setNumberOfLoops", of + mapOf("numberOfLoops" to 2))
        player("setDurationMode", of + mapOf("durationMode" to 1))
        player("play", target)
        assertEquals(true, result(player("isPlaying", target))["value"])
        player("pause", target)
        assertEquals(false, result(player("isPlaying", target))["value"])
        player("reset", target)
        assertEquals(0.5, result(player("getCurrentTime", target))["value"])

        player("setAutoRedrawWhenTimelineChanged", of + mapOf("flag" to true))
        assertEquals(true, result(player("getAutoRedrawWhenTimelineChanged", target))["value"])
        assertNull(player("redrawLastFrame", target)["error"])
        // Once the timeline is detached, play does nothing, so isPlaying stays false.
        player("detachTimeline", target)
        player("play", target)
        assertEquals(false, result(player("isPlaying", target))["value"])

        assertTrue(player("destroy", target).containsKey("result"))
        assertFalse(EngineHolder.engine!!.renderer.isRegistered(textureId))
        // After destroy, calls on the same target answer an error whose code is the exception's
        // simple name. A non-map argument answers ClassCastException.
        val error = player("isPlaying", target)["error"] as Map<*, *>
        assertEquals("IllegalStateException", error["code"])
        assertTrue(error["message"].toString().contains("mediaPlayer is null"))
        assertEquals("ClassCastException", (player("play", "not a map")["error"] as Map<*, *>)["code"])
    }

    @Test
    fun playerEventsReachDartWithTheListenerIdAndTarget() {
        fun events(name: String) = DartSide.listen("dev.flutter.pigeon.OnPlayerListenerApi.$name")
        val progress = events("onPlayProgress")
        val states = events("onPlayStateChanged")
        val frames = events("onRenderFrameFinish")
        val finished = events("onPlayFinish")
        // Another player, made first, is sized first: this one still gets its own surface.
        val other = result(player("createSkyMediaPlayer", null))
        val target = result(player("createSkyMediaPlayer", null))
        val of = mapOf("target" to target)
        player("setSurfaceSize", mapOf("target" to other, "width" to 120.0, "height" to 90.0))
        player("setSurfaceSize", of + mapOf("width" to 120.0, "height" to 90.0))
        player("attachTimeline", of + mapOf("timeline" to newTimeline(), "onPlayerListenerId" to 5))
        // The id 9 set here replaces the 5 given at attach, so every event must carry 9.
        player("setOnPlayerListener", of + mapOf("onPlayerListenerId" to 9))

        player("seek", of + mapOf("timestamp" to 0.2, "draw" to true))
        // idle(0) runs the tasks that are already due, which delivers the one frame-finished event
        // for the drawn seek.
        idle(0)
        assertEquals(mapOf("onPlayerListenerId" to 9L, "target" to target), frames.single())

        player("play", target)
        // 1200 ms covers the one-second timeline. The state moves from 0 to 1 at play and from 1
        // to 3 at the end, progress ends at 1.0 of 1.0, and finish fires once.
        idle(1200)
        assertEquals(listOf(0L to 1L, 1L to 3L), states.map { (it["fromState"] as Number).toLong() to (it["toState"] as Number).toLong() })
        assertTrue(progress.size > 10)
        assertEquals(1.0, progress.last()["currentTime"])
        assertEquals(1.0, progress.last()["totalTime"])
        assertEquals(mapOf("onPlayerListenerId" to 9L, "target" to target), finished.single())
    }

    @Test
    fun timelineSnapshotsAnswerEvenWhenTheyFindNothing() {
        val address = newTimeline()
        // snapCurrentVideo returns JPEG bytes. snapVideoAtTime is true within the duration (0.5)
        // and false beyond it (2.0).
        val jpeg = result(timeline("snapCurrentVideo", address))["value"] as ByteArray
        assertTrue(jpeg.isNotEmpty())
        assertEquals(true, result(timeline("snapVideoAtTime", mapOf("target" to address, "time" to 0.5)))["value"])
        assertEquals(false, result(timeline("snapVideoAtTime", mapOf("target" to address, "time" to 2.0)))["value"])

        // After destroy, snapCurrentVideo still replies with a "result" key holding null, and
        // snapVideoAtTime returns false rather than an error.
        timeline("destroy", address)
        val gone = timeline("snapCurrentVideo", address)
        assertTrue(gone.containsKey("result"))
        assertNull(gone["result"])
        assertEquals(false, result(timeline("snapVideoAtTime", mapOf("target" to address, "time" to 0.5)))["value"])
    }

    @Test
    fun exportReportsProgressAndFinishOrStopsWhenDartCancels() {
        val progress = DartSide.listen("dev.flutter.pigeon.SkyEncodingCallbackApi.onProgressInner")
        val finished = DartSide.listen("dev.flutter.pigeon.SkyEncodingCallbackApi.onFinishInner")
        val errors = DartSide.listen("dev.flutter.pigeon.SkyEncodingCallbackApi.onErrorInner")
        var cancel = false
        // The listener answers the current value of cancel each time the export asks, so changing
        // it later takes effect at the next poll.
        DartSide.listen("dev.flutter.pigeon.SkyEncodingCallbackApi.shouldBeCancelledInner") { mapOf("value" to cancel) }
        val params = mapOf(
            "isVideoEnabled" to true, "isVideoHardencode" to false, "videoBitRate" to 4_000_000,
            "videoParams" to mapOf("width" to 8, "height" to 8, "frameRate" to 25.0, "scaleMode" to 0),
            "isAudioEnabled" to false, "audioBitRate" to 128_000,
            "audioParams" to mapOf("format" to 1, "channelCount" to 2, "sampleRate" to 44100),
            "notifyProgressInterval" to 50, "durationMode" to 0
        )
        val out = File(app.filesDir, "out.mp4")
        val address = newTimeline()
        val export = mapOf("target" to address, "filePath" to out.path, "params" to params, "callbackId" to 31)
        assertNull(timeline("exportVideoAsync", export)["error"])
        // The first export runs to completion: finish carries callback id 31, the last progress
        // reaches 1.0 of 1.0, and the file is written.
        waitFor { finished.isNotEmpty() }
        assertEquals(mapOf("value" to 31L), finished.single())
        assertEquals(mapOf("callbackId" to 31L, "currentTime" to 1.0, "totalTime" to 1.0), progress.last())
        assertTrue(out.exists())

        // The cancel Dart answers is seen at the next poll.
        cancel = true
        // With cancel set, the export under callback id 32 reports an error and no second finish.
        timeline("exportVideoAsync", export + mapOf("callbackId" to 32))
        waitFor { errors.isNotEmpty() }
        assertEquals(32L, errors.single()["callbackId"])
        assertEquals(1, finished.size)

        // An address the plugin never created makes the export answer "timeline is null" after the
        // error's prefix.
        val unknown = timeline("exportVideoAsync", export + mapOf("target" to mapOf("nativeAddress" to 1)))
        assertEquals("timeline is null", ((unknown["error"] as Map<*, *>)["message"] as String).substringAfter(": "))
    }

    @Test
    fun configAnswersTheGpuTextureLimit() {
        val reply = DartSide.send("dev.flutter.pigeon.SkyMediaConfigApi.getMaxGPUTextureSize", null)
        // The GPU texture limit the config reports must be 4096.
        assertEquals(4096L, result(reply)["value"])
    }

    @Test
    fun previewViewPlaysTheTimelineItsParamsName() {
        val views = EngineHolder.engine!!.platformViewsController
        // The creation params are the encoded map holding the timeline's address, which the
        // platform view factory decodes.
        val params = StandardMessageCodec.INSTANCE.encodeMessage(mapOf("timeline" to newTimeline()))
        val view = views.create(app, "com.yy.skymedia.SkyEditPlayerViewTest", 3, params).view
        assertTrue(view is SkyEditPlayerView)
        assertEquals(3, view.id)

        // Adding the view to the window attaches it, after which it plays; 100 ms of idling lets
        // it log the PLAYING state.
        screen.addView(view)
        idle(100)
        assertTrue(ShadowLog.getLogsForTag("SkyEditPlayerViewTest").any { it.msg.contains("state = PLAYING") })

        val unknown = StandardMessageCodec.INSTANCE.encodeMessage(mapOf("timeline" to mapOf("nativeAddress" to 1)))
        // A timeline address the plugin does not know makes view creation throw
        // InvalidParameterException.
        val failed = runCatching { views.create(app, "com.yy.skymedia.SkyEditPlayerViewTest", 4, unknown).view }
        assertTrue(failed.exceptionOrNull() is InvalidParameterException)
        assertFalse(failed.isSuccess)
    }
}
