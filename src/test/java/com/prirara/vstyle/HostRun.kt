/*
 * Runs the app's start once and prints each step, for reading rather than asserting: it checks
 * nothing, so it fails only if a step throws.
 */
package com.prirara.vstyle

import android.os.Looper
import com.prirara.vstyle.flutter.FlutterBizActivity
import engine.EngineHolder
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubservers.StubServers

/**
 * The README's start command: with the stand-in servers started, Robolectric creates the
 * Application the manifest names, this launches the launcher activity, starts the activity it
 * starts, and plays Dart's part on "basicRoute", printing what arrives. Run with
 * -Drobolectric.logging=stdout to see the app's log.
 */
@RunWith(RobolectricTestRunner::class)
class HostRun {
    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() {
            StubServers.start()
        }
    }

    @Test
    fun start() {
        println("== launching MainActivity")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivity
        println("== MainActivity started ${next.component?.className}, finishing=${main.isFinishing}")
        // The handler is registered after the launcher runs but before the Flutter screen's setup,
        // which sends the first route.
        BasicMessageChannel(EngineHolder.engine!!.dartExecutor.dartMessenger, "basicRoute", StandardMessageCodec.INSTANCE)
            .setMessageHandler { message, reply ->
                println("== basicRoute received: $message")
                reply.reply(null)
            }
        Robolectric.buildActivity(FlutterBizActivity::class.java, next).setup()
        // Idling the main looper delivers messages that were posted during setup, so their output
        // appears before "started".
        shadowOf(Looper.getMainLooper()).idle()
        println("== started")
    }
}
