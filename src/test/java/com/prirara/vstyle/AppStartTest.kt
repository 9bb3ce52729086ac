/*
 * Checks, under Robolectric, what the application's start leaves in process-wide state and how the
 * launcher hands off to the Flutter screen. Every test shares the one application Robolectric
 * builds from the manifest and the global holders such as EngineHolder and FlutterActivityHolder,
 * so assertions read those holders rather than values returned from calls. The launcher activity
 * is built first, and the intent it starts is then used to build FlutterBizActivity. Messages the
 * native side sends to Dart are caught by a handler registered on "basicRoute" before the screen
 * is built.
 */
package com.prirara.vstyle

import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import appservice.AppService
import com.dralavo.commonutil.system.RuntimeContext
import com.fenlatra.net.ApiCreator
import com.prirara.vstyle.flutter.FlutterBizActivity
import com.prirara.vstyle.log.TagPrefixLog
import engine.EngineHolder
import holder.FlutterActivityHolder
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import monitor.MonitorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import startup.AppInitializer
import tracker.ActivityTracker
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * The cast makes every test in the class fail if the manifest names another Application class.
     */
    private val app = RuntimeEnvironment.getApplication() as IFaceApplication

    /** What arrives from now on at "basicRoute" on Dart's side of the app's engine. */
    private fun basicRoute(): MutableList<Any?> {
        // The handler takes the place of Dart's side of "basicRoute" on the app's engine. Each
        // message is answered with a null reply so the sender is not left waiting.
        val received = mutableListOf<Any?>()
        BasicMessageChannel(EngineHolder.engine!!.dartExecutor.dartMessenger, "basicRoute", StandardMessageCodec.INSTANCE)
            .setMessageHandler { message, reply ->
                received.add(message)
                reply.reply(null)
            }
        // Emptying the list just before returning it means the caller sees only messages that
        // arrive after this call.
        received.clear()
        return received
    }

    /**
     * Gives tests a live screen: it checks that the launcher finished itself, then builds
     * FlutterBizActivity from the intent the launcher started.
     */
    private fun launchFlutterScreen(): FlutterBizActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivity
        assertTrue(main.isFinishing)
        return Robolectric.buildActivity(FlutterBizActivity::class.java, next).setup().get()
    }

    @Test
    fun applicationStartSetsUpRuntimeLogAndRequestData() {
        assertSame(app, RuntimeContext.getContext())
        assertSame(app, ApplicationHolder.application)
        assertEquals(app.packageName, RuntimeInfo.sPackageName)
        assertTrue(RuntimeInfo.sIsMainProcess)
        assertTrue(AppInitializer.initialized)
        assertTrue(KLog.mLogImpl is TagPrefixLog)
        // Startup must have filled in the request data; the !! turns a missing value into a
        // failure at this line.
        val data = ApiCreator.requestData!!
        assertEquals("adr", data.os)
        assertEquals("VStyle", data.appName)
        assertEquals(android.os.Build.MODEL, data.machine)
        assertSame(app, ActivityTracker.getInstance().getService(AppService::class.java)!!.application)
        // Firebase's default app exists before onCreate, so monitoring is set up.
        assertSame(app, MonitorManager.instance.environment!!.getContext())
    }

    @Test
    fun launcherOpensFlutterScreenOnCachedEngineWhichSendsHome() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(FlutterBizActivity::class.java.name, next.component!!.className)
        assertEquals("main", next.getStringExtra("RouteName"))
        assertTrue(main.isFinishing)
        // The launcher must put the engine into FlutterEngineCache under "team_engine_id", and it
        // must be the same instance EngineHolder keeps, so the screen attaches to that engine.
        assertSame(EngineHolder.engine, FlutterEngineCache.getInstance().get("team_engine_id"))

        // The handler is registered before the screen is built because "home" is sent during the
        // screen's setup, and a later handler would miss it.
        val received = basicRoute()
        val screen = Robolectric.buildActivity(FlutterBizActivity::class.java, next).setup().get()
        assertEquals(listOf<Any?>("home"), received)
        assertSame(screen, FlutterActivityHolder.activity)
        // The screen registers a screen-off receiver on the application; the destroy test checks
        // that it is removed.
        assertTrue(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF) })
    }

    @Test
    fun launchWithoutScreenKeepsActionUntilFlutterScreenSendsIt() {
        // With no screen in the holder, launch starts MainActivity from the application context,
        // which needs FLAG_ACTIVITY_NEW_TASK; the mask on the flags checks that flag alone.
        FlutterActivityHolder.activity = null
        MainActivity.launch(app, "app://detail?id=7")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        // The action URL reaches the launcher as its "action" extra and then waits as
        // FlutterBizActivity's pending data until the screen can send it.
        assertEquals("app://detail?id=7", main.intent.getStringExtra("action"))
        val received = basicRoute()
        Robolectric.buildActivity(FlutterBizActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        // The action is posted to the main looper, so it arrives only after idling, as a second
        // message after "home". The pending data is then null, so the action is sent once.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("home", mapOf("type" to "action", "data" to "app://detail?id=7")), received)
        assertNull(FlutterBizActivity.getPendingActionData())
    }

    @Test
    fun launchWithLiveScreenPostsActionToIt() {
        val screen = launchFlutterScreen()
        val received = basicRoute()
        // With a live screen in the holder, launch posts the action straight to Dart as a map of
        // type "action" and starts no activity.
        MainActivity.launch(screen, "app://home?tab=2")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("type" to "action", "data" to "app://home?tab=2")), received)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun destroyedScreenUnregistersScreenOffReceiverAndLeavesHolder() {
        val controller = Robolectric.buildActivity(FlutterBizActivity::class.java,
            shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).nextStartedActivity).setup()
        // Going through pause, stop and destroy runs the screen's teardown, which must empty the
        // holder and unregister the receiver.
        controller.pause().stop().destroy()
        assertNull(FlutterActivityHolder.activity)
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF) })
    }
}
