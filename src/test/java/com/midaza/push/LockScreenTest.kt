/*
 * Drives lock-screen push cards end to end. deliver() hands a JSON body to BasePush as an FCM
 * message, and the app either starts ScreenPushActivity at once or caches the card. The tests then
 * open that activity with Robolectric to check its texts, reports and clicks. Screen state is set
 * through the KeyguardManager and PowerManager shadows, and the app's foreground state through
 * ProcessLifecycleOwner. started() drains the started-activity queue, so each test begins with it
 * empty and each later call sees only new starts.
 */
package com.midaza.push

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.view.View
import androidx.lifecycle.ProcessLifecycleOwner
import com.dalvovio.push.PushConfigImpl
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.getCachedScreenPushMsg
import com.prirara.vstyle.MainActivity
import com.prirara.vstyle.flutter.FlutterBizActivity
import com.yy.pushsvc.BasePush
import holder.FlutterActivityHolder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubservers.StubServers
import testutil.DartSide
import testutil.DartSide.waitFor
import testutil.texts

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() {
            StubServers.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val push = BasePush.getInstance()
    /**
     * Seeded from nanoTime and bumped before each delivery, so every message gets a new id.
     */
    private var msgId = System.nanoTime()

    @Before
    fun configured() {
        // No activity of an earlier test's Application is held or started, as in a new process.
        FlutterActivityHolder.activity = null
        // Zero counters with pause and stop already sent is how ProcessLifecycleOwner starts
        // before any activity. So the app counts as in the background until a test starts one.
        val owner = ProcessLifecycleOwner.get()
        listOf("mStartedCounter", "mResumedCounter").forEach { name ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.setInt(owner, 0)
        }
        listOf("mPauseSent", "mStopSent").forEach { name ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(owner, true)
        }
        // The remote config's push_reg_type (2) reports lock-screen cards to both the push platform and the server.
        waitFor(10_000) { PushConfigImpl.settings.getRegType() == 2 }
        started()
    }

    private fun screenLocked(locked: Boolean) {
        // Locked means keyguard locked and screen not interactive, and unlocked the reverse, so
        // the two signals always agree.
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setKeyguardLocked(locked)
        shadowOf(app.getSystemService(Context.POWER_SERVICE) as PowerManager).setIsInteractive(!locked)
    }

    private fun deliver(pushId: Int, showType: Int, style: String, card: String) {
        // Wraps the style's card fields in a screenPush object with the given show and style
        // types.
        val body = "{\"pushId\":$pushId,\"screenPush\":{\"showType\":$showType,\"styleType\":\"$style\",\"uploadPush\":1,$card}}"
        push.deliverMessage(++msgId, body, "FCM", null)
        // Idling the main looper runs what the delivery posted before the test checks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pulls intents until the shadow returns null; each one is consumed.
     */
    private fun started(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** The lock-screen card the app started, waited for. */
    private fun cardStarted(): Intent {
        var card: Intent? = null
        // Retries until a ScreenPushActivity start shows up and keeps the newest; other intents
        // pulled meanwhile are dropped.
        waitFor { card = started().lastOrNull { it.component?.className == ScreenPushActivity::class.java.name }; card != null }
        return card!!
    }

    private fun open(card: Intent): ScreenPushActivity {
        val activity = Robolectric.buildActivity(ScreenPushActivity::class.java, card).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun openedAction(): String? {
        // The click must start MainActivity, and the action is read back as FlutterBizActivity's
        // pending action data.
        assertTrue(started().any { it.component?.className == MainActivity::class.java.name })
        return FlutterBizActivity.getPendingActionData()
    }

    @Test
    fun screenOffShowsTheCachedCardOnce() {
        DartSide.startApp()
        deliver(21, 1, "picText", "\"picTextPushMsg\":{\"title\":\"Cached\",\"subTitle\":\"Later\"}")
        // With the screen unlocked and the app in front, show type 1 only caches, and no card
        // starts.
        waitFor { getCachedScreenPushMsg()?.picTextPushMsg?.title == "Cached" }
        assertTrue(started().none { it.component?.className == ScreenPushActivity::class.java.name })

        screenLocked(true)
        // Screen-off starts the cached card and empties the cache, so it shows once.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        val card = open(cardStarted())
        assertTrue(texts(card.window.decorView).containsAll(listOf("Cached", "Later")))
        assertNull(getCachedScreenPushMsg())
    }

    @Test
    fun incomingCardShowsNowOrIsCachedByShowTypeAndAppState() {
        // Show type 1: now when the screen is locked, else kept for the next screen-off.
        screenLocked(true)
        deliver(22, 1, "picText", "\"picTextPushMsg\":{\"title\":\"Locked\"}")
        cardStarted()
        assertNull(getCachedScreenPushMsg())

        // Show type 2: now when the app is in the background, else cached.
        screenLocked(false)
        // startApp puts the app in front, so show type 2 caches instead of showing.
        val biz = DartSide.startApp()
        deliver(23, 2, "picText", "\"picTextPushMsg\":{\"title\":\"Foreground\"}")
        waitFor { getCachedScreenPushMsg()?.picTextPushMsg?.title == "Foreground" }

        biz.pause().stop()
        // ProcessLifecycleOwner sends its pause and stop after a delay, so one idle second lets it
        // report the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        deliver(24, 2, "picText", "\"picTextPushMsg\":{\"title\":\"Background\"}")
        // The message rides among the card's extras, and its single ScreenPushMsg must have pushId
        // 24.
        val card = cardStarted().extras!!.let { extras -> extras.keySet().map { extras.get(it) } }
        assertEquals(24L, card.filterIsInstance<ScreenPushMsg>().single().pushId)
    }

    @Test
    fun picTextCardShowsItsTextsReportsAndItsClickOpensTheAction() {
        screenLocked(true)
        val before = StubServers.backend.pushResults.size
        deliver(25, 1, "picText", "\"picTextPushMsg\":{\"title\":\"Pic\",\"subTitle\":\"Text\",\"action\":\"app://pic\"}")
        val card = open(cardStarted())
        assertTrue(texts(card.window.decorView).containsAll(listOf("Pic", "Text")))
        // The show is logged with the channel, message id and push id. A backend result of type 3
        // then arrives within 10 s.
        assertTrue(push.hiidoEvents().contains("show:FCM:$msgId:25"))
        waitFor(10_000) { StubServers.backend.pushResults.size > before }
        assertEquals(3, StubServers.backend.pushResults.last()["type"].asInt)

        // A cover click finishes the card and opens its action with action_tag=push appended. It
        // also logs the click and turns the latest backend result to type 2.
        card.findViewById<View>(R.id.coverIv)!!.performClick()
        assertTrue(card.isFinishing)
        assertEquals("app://pic&action_tag=push", openedAction())
        assertTrue(push.hiidoEvents().contains("click:FCM:$msgId:25"))
        waitFor(10_000) { StubServers.backend.pushResults.last()["type"].asInt == 2 }
    }

    @Test
    fun videoCardPagesItsVideosAndCloses() {
        screenLocked(true)
        deliver(
            26, 1, "video",
            "\"videoPushMsgList\":[{\"title\":\"V1\",\"btnText\":\"Make\"},{\"title\":\"V2\",\"subTitle\":\"S2\",\"btnText\":\"Try\"}]"
        )
        val card = open(cardStarted())
        assertTrue(texts(card.window.decorView).containsAll(listOf("V1", "Make", "V2", "S2", "Try")))

        card.findViewById<View>(R.id.closeIv)!!.performClick()
        assertTrue(card.isFinishing)
        // Closing leaves an ActivityTracker log entry naming ScreenPushClose with this pushId.
        assertTrue(ShadowLog.getLogsForTag("ActivityTracker").any { it.msg.contains("onEvent ScreenPushClose") && it.msg.contains("pushId=26") })
    }

    @Test
    fun materialCardPagesItsMaterialsAndItsClickOpensTheAction() {
        screenLocked(true)
        deliver(
            27, 1, "material",
            "\"materialPushMsgList\":[{\"title\":\"M1\",\"action\":\"app://m1\"},{\"title\":\"M2\",\"btnText\":\"Use\",\"action\":\"app://m2\"}]"
        )
        // The card's pages belong to it, so a recreated card (as after a rotation) shows them again.
        val card = Robolectric.buildActivity(ScreenPushActivity::class.java, cardStarted()).setup().recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(card.window.decorView).containsAll(listOf("M1", "M2", "Use")))

        // The pager opens on the second material.
        val pager = card.findViewById<androidx.viewpager.widget.ViewPager>(R.id.contentVp)!!
        // currentItem 1 is the second material. Its page fragment is found by title among the
        // children of the card's single fragment.
        assertEquals(1, pager.currentItem)
        val shown = card.supportFragmentManager.fragments.single().childFragmentManager.fragments
            .filterIsInstance<com.midaza.push.lockscreen.material.ScreenMaterialPagerFragment>()
            .first { it.materialMsg?.title == "M2" }
        // That page's cover opens the second material's own action.
        shown.requireView().findViewById<View>(R.id.coverIv)!!.performClick()
        assertTrue(card.isFinishing)
        assertEquals("app://m2&action_tag=push", openedAction())
    }
}
