/*
 * Drives the app from Dart's side in Robolectric tests. startApp launches the app the way the
 * launcher does, which leaves a new engine in EngineHolder. call, callAsync, send and listen then
 * reach the app's platform channels through that engine's Dart messenger, so startApp must have
 * run first or their !! on EngineHolder.engine throws. Answers arrive on the main looper, so
 * waitFor idles that looper until a reply flag is set, or fails with "timed out".
 */
package testutil

import android.os.Looper
import com.prirara.vstyle.MainActivity
import com.prirara.vstyle.flutter.FlutterBizActivity
import engine.EngineHolder
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The reply Dart gets to one method call. */
class Reply {
    /**
     * Each callback sets this last, after the field it fills, so a waiter that sees true can read
     * that field.
     */
    @Volatile var done = false
    var value: Any? = null
    var errorCode: String? = null
    var notImplemented = false
}

/**
 * Plays Dart's part against the running app: starts it from its launcher, and calls methods on
 * the app's channels through Dart's side of the app's engine.
 */
object DartSide {
    /**
     * Launches the app from its launcher. The engine of an earlier test's Application is dropped
     * first, so the program creates one for this test's Application, as a new process would.
     */
    fun startApp(): ActivityController<FlutterBizActivity> {
        EngineHolder::class.java.getDeclaredField("engine").apply { isAccessible = true }.set(EngineHolder, null)
        // MainActivity finishes in onCreate: the system then destroys it without starting it.
        val main = Robolectric.buildActivity(MainActivity::class.java).create().destroy().get()
        // nextStartedActivity is the intent MainActivity started before it finished; setup() takes
        // FlutterBizActivity through create, start, resume and visible.
        return Robolectric.buildActivity(FlutterBizActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    /** Runs the main looper until [condition] holds, for at most [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // The check comes before each idle, so a condition that already holds returns without
            // idling; past the deadline, check throws IllegalStateException.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets work on other threads make progress between idles.
            Thread.sleep(5)
        }
    }

    /**
     * Blocks until the app answers and returns the Reply; an error or notImplemented answer also
     * returns normally, with errorCode or notImplemented set.
     */
    fun call(channel: String, method: String, arguments: Any? = null, timeoutMs: Long = 5000): Reply {
        val reply = Reply()
        callAsync(channel, method, arguments, reply)
        waitFor(timeoutMs) { reply.done }
        return reply
    }

    /** Calls [method] and returns at once; [reply] fills in when the app answers. */
    fun callAsync(channel: String, method: String, arguments: Any?, reply: Reply) {
        MethodChannel(EngineHolder.engine!!.dartExecutor.dartMessenger, channel)
            .invokeMethod(method, arguments, object : MethodChannel.Result {
                override fun success(result: Any?) {
                    reply.value = result
                    reply.done = true
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    reply.errorCode = errorCode
                    reply.done = true
                }

                override fun notImplemented() {
                    reply.notImplemented = true
                    reply.done = true
                }
            })
    }

    /** Sends [message] on a Pigeon channel of the app and returns the map it answers. */
    fun send(channel: String, message: Any?): Map<*, *> {
        var answer: Any? = null
        var done = false
        BasicMessageChannel(EngineHolder.engine!!.dartExecutor.dartMessenger, channel, StandardMessageCodec.INSTANCE)
            .send(message) { answer = it; done = true }
        waitFor { done }
        return answer as Map<*, *>
    }

    /** Dart's handler on a channel the app sends on: keeps each message and answers [answer]. */
    fun listen(channel: String, answer: () -> Any? = { null }): List<Map<*, *>> {
        // The list is synchronized because the handler adds to it while the test reads it; the
        // same list is returned, so it keeps growing as messages arrive.
        val received = java.util.Collections.synchronizedList(mutableListOf<Map<*, *>>())
        BasicMessageChannel(EngineHolder.engine!!.dartExecutor.dartMessenger, channel, StandardMessageCodec.INSTANCE)
            .setMessageHandler { message, reply ->
                received.add(message as Map<*, *>)
                reply.reply(answer())
            }
        return received
    }
}
