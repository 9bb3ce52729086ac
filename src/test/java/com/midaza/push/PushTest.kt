package com.midaza.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.widget.FrameLayout
import app.push2.CityProvider
import com.dalvovio.push.PushConfigImpl
import com.dalvovio.push.api.ReportService
import com.dralavo.commonutil.util.SharedPrefUtils
import com.melvirex.vfly.PushService
import com.midaza.push.processor.PushMsgProcessorDispatcher
import com.prirara.vstyle.IFaceApplication
import com.prirara.vstyle.MainActivity
import com.prirara.vstyle.flutter.FlutterBizActivity
import com.yy.pushsvc.BasePush
import com.yy.pushsvc.activity.EFoxCustomNotificationCancelActivity
import com.yy.pushsvc.activity.EFoxCustomNotificationClickActivity
import com.yy.pushsvc.core.AppInfo
import com.yy.pushsvc.newregist.RegisterType
import com.yy.pushsvc.receiver.EFoxCustomCancelManager
import holder.FlutterActivityHolder
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowStatFs
import stubservers.StubServers
import testutil.DartSide
import testutil.DartSide.waitFor
import testutil.texts
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class PushTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() {
            StubServers.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val push = BasePush.getInstance()
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private var msgId = System.nanoTime()

    @Before
    fun configured() {
        FlutterActivityHolder.activity = null
        started()
        // The remote config's push_reg_type (2) reports pushes to both the push platform and the server.
        waitFor(10_000) { PushConfigImpl.settings.getRegType() == 2 }
    }

    @After
    fun restore() {
        StubServers.backend.failTokenReports = false
    }

    private fun deliver(body: String, data: Map<String, String>? = null) {
        push.deliverMessage(++msgId, body, "FCM", data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun notification(title: String): Notification {
        var found: Notification? = null
        waitFor {
            found = notifications.allNotifications.lastOrNull {
                it.extras.getString(Notification.EXTRA_TITLE) == title || it.contentView?.let { views -> views.toString().contains(title) } == true
            }
            found != null
        }
        return found!!
    }

    /** The notification posted for the message [send] delivers. */
    private fun notified(send: () -> Unit): Notification {
        val count = notifications.allNotifications.size
        send()
        waitFor { notifications.allNotifications.size > count }
        return notifications.allNotifications.last()
    }

    private fun picture(name: String): String {
        val file = File(app.filesDir, name)
        file.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    /** The activities started since the last call, by class name. */
    private fun started(): List<String> =
        generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()

    /** The action the app was asked to open: MainActivity started, holding it as the pending action. */
    private fun openedAction(): String? {
        assertTrue(started().contains(MainActivity::class.java.name))
        return FlutterBizActivity.getPendingActionData()
    }

    @Test
    fun pushStartConfiguresTheSdkRegistersCallbacksAndCreatesChannels() {
        assertTrue(push.pushCallback is PushMsgProcessorDispatcher)
        assertEquals(RegisterType.BIZ_PLATFORM, push.registType)
        assertEquals(R.drawable.push_ic_launcher, push.templateConfig.smallIcon)
        assertEquals(86400, push.accountSyncPeriod)
        // The remote config's host reaches the SDK on the next start (the config thread races the first one).
        PushConfigImpl.settings.setCustomHost("push-host.app-backend.example")
        (app as IFaceApplication).initPush()
        assertEquals("push-host.app-backend.example", AppInfo.instance().dnsName)
        val channels = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notificationChannels.map { it.id }
        assertTrue(channels.containsAll(listOf("push_default", "push_high", "push_max")))
    }

    @Test
    fun customMessageIsNotifiedReportedAndItsClickOpensTheAction() {
        val before = StubServers.backend.pushResults.size
        deliver("{\"pushId\":11,\"title\":\"Hello\",\"desc\":\"World\",\"action\":\"app://a\",\"uploadPush\":\"1\"}")
        val shown = notification("Hello")
        assertEquals("World", shown.extras.getString(Notification.EXTRA_TEXT))
        assertTrue(push.hiidoEvents().contains("show:FCM:$msgId:11"))
        waitFor(10_000) { StubServers.backend.pushResults.size > before }
        val result = StubServers.backend.pushResults.last()
        assertEquals(11, result["pushid"].asInt)
        assertEquals(6, result["platform"].asInt)
        assertEquals(3, result["type"].asInt)

        val click = shadowOf(shown.contentIntent).savedIntent
        val clicked = Robolectric.buildActivity(DefaultNotificationClickActivity::class.java, click).setup().get()
        assertTrue(clicked.isFinishing)
        assertEquals("app://a&action_tag=push", openedAction())
        assertTrue(push.hiidoEvents().contains("click:FCM:$msgId:11"))
        waitFor(10_000) { StubServers.backend.pushResults.last()["type"].asInt == 2 }
    }

    @Test
    fun appPlatformAndFirebaseMessagesTakeTheirLayouts() {
        val styled = notified {
            deliver(
                "{\"bizPlatform\":\"vfly\",\"pushId\":12,\"title\":\"Styled\",\"desc\":\"D\",\"action\":\"app://v\"," +
                    "\"style\":2,\"multiStyle\":{\"smallPic\":\"${picture("small.png")}\",\"buttonText\":\"Go\"}}"
            )
        }
        assertEquals(R.layout.multi_style_push_message_small_pic_btn, styled.contentView.layoutId)

        deliver("vfly", mapOf("action" to "app://f", "vflyTitle" to "From FCM", "vflyDesc" to "Body"))
        assertEquals("Body", notification("From FCM").extras.getString(Notification.EXTRA_TEXT))

        // One without an action is skipped: a click would have nothing to open.
        val count = notifications.allNotifications.size
        deliver("{\"bizPlatform\":\"vfly\",\"pushId\":20,\"title\":\"No action\",\"desc\":\"D\"}")
        assertEquals(count, notifications.allNotifications.size)
    }

    @Test
    fun materialAndLocationMessagesPutTheCityIntoTheirTitle() {
        CityProvider.setLocation("Paris")
        val material = notified {
            deliver(
                "{\"biz_type\":\"material_pic_push\",\"pushId\":13,\"title\":\"T\",\"desc\":\"D\",\"action\":\"app://m\"," +
                    "\"custom_title\":\"Hello $$\",\"custom_desc\":\"Made in $$\",\"material_pic\":\"${picture("material.png")}\"}"
            )
        }
        assertEquals(R.layout.multi_style_push_message_small_pic, material.contentView.layoutId)
        assertTrue(material.contentView.toString(), viewTexts(material).containsAll(listOf("Hello Paris", "Made in Paris")))

        CityProvider.setLocation("Rome")
        val located = notified {
            deliver("{\"biz_type\":\"location_push\",\"pushId\":14,\"title\":\"T\",\"desc\":\"D\",\"action\":\"app://l\",\"custom_title\":\"News from $$\"}")
        }
        assertTrue(viewTexts(located).contains("News from Rome"))
        val nearby = notified {
            deliver("{\"biz_type\":\"pic_location_push\",\"pushId\":15,\"title\":\"T\",\"desc\":\"D\",\"action\":\"app://p\",\"custom_desc\":\"Near $$\"}")
        }
        assertTrue(viewTexts(nearby).contains("Near Rome"))
    }

    /** The texts a custom notification's layout shows. */
    private fun viewTexts(notification: Notification) = texts(notification.contentView.apply(app, FrameLayout(app)))

    @Test
    fun skipLinkMessagesOpenOnClickAndLogStyleAsksForTheLog() {
        val body = "{\"yypushskiplink\":\"app://e\",\"title\":\"E\",\"pushId\":16}"
        push.deliverNotificationArrived(++msgId, body, "FCM", 1)
        push.deliverNotificationClicked(msgId, body, "FCM", 1)
        assertEquals("app://e&action_tag=push", openedAction())

        val before = StubServers.backend.feedbacks.size
        // Room on the device for the packed logs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
        deliver("{\"biz_type\":\"log_style\",\"title\":\"upload\",\"pushId\":17,\"start_time\":\"2026-12-01 10:00\",\"end_time\":\"2026-12-01 11:00\"}")
        assertTrue(ShadowLog.getLogsForTag("PushLogStyle").any { it.msg.contains("upload#17") })
        waitFor(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            StubServers.backend.feedbacks.size > before
        }
        assertEquals("upload#17#2026-12-01 10:00#2026-12-01 11:00", StubServers.backend.feedbacks.last()["feedbackMsg"])
    }

    @Test
    fun sdkNotificationActivitiesHandOnClickAndCancel() {
        val payload = "{\"yypushskiplink\":\"app://x\",\"pushId\":18}"
        val click = Intent(app, EFoxCustomNotificationClickActivity::class.java)
            .putExtra("payload", payload).putExtra("msgId", 99L).putExtra("pushId", "18").putExtra("channelType", "FCM")
        assertTrue(Robolectric.buildActivity(EFoxCustomNotificationClickActivity::class.java, click).setup().get().isFinishing)
        assertEquals("app://x&action_tag=push", openedAction())

        val cancel = Intent(app, EFoxCustomNotificationCancelActivity::class.java).putExtra("payload", payload).putExtra("msgId", 99L)
        assertTrue(Robolectric.buildActivity(EFoxCustomNotificationCancelActivity::class.java, cancel).setup().get().isFinishing)
        assertEquals(payload, EFoxCustomCancelManager.getInstance().cancelled().last())
    }

    @Test
    fun launchFromANotificationIsRoutedToItsProcessor() {
        val launch = Intent(app, MainActivity::class.java).putExtra("payload", "{\"yypushskiplink\":\"app://s\",\"pushId\":19}").putExtra("msgid", "5")
        Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        assertTrue(push.removedNotifications().any { it.getStringExtra("payload")!!.contains("app://s") })
        assertTrue(push.hiidoEvents().contains("click:null:5:19"))
        assertEquals(setOf(MainActivity::class.java.name, FlutterBizActivity::class.java.name), started().toSet())
        assertEquals("app://s&action_tag=push", FlutterBizActivity.getPendingActionData())
    }

    @Test
    fun thirdPartyTokenIsSavedReadBackAndReportedWithRetries() {
        StubServers.backend.failTokenReports = true
        val attempts = StubServers.backend.requests.count { it == "POST /push/reportToken" }
        push.deliverToken("FCM", "fcm-token-1", true)
        waitFor { Axis.getService(PushService::class.java)!!.getToken() == "fcm-token-1" }
        DartSide.startApp()
        assertEquals("fcm-token-1", DartSide.call("com.dalvovio/push", "getPushToken").value)
        waitFor(10_000) { StubServers.backend.requests.count { it == "POST /push/reportToken" } == attempts + 3 }

        StubServers.backend.failTokenReports = false
        waitFor(10_000) {
            // The third failure schedules the next try ten minutes later.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
            StubServers.backend.pushTokens.any { it["token"].asString == "fcm-token-1" }
        }
        assertEquals(attempts + 4, StubServers.backend.requests.count { it == "POST /push/reportToken" })
        assertEquals(6, StubServers.backend.pushTokens.last()["platform"].asInt)
        waitFor { SharedPrefUtils.getString("reportTokenSuccessToken", "") == "fcm-token-1" }

        push.deliverToken("yypush", "own-token", false)
        Thread.sleep(200)
        assertEquals("fcm-token-1", Axis.getService(PushService::class.java)!!.getToken())
    }

    @Test
    fun dauIsReportedOncePerDayAfterLaunch() {
        fun dauEvents() = ShadowLog.getLogsForTag("ActivityTracker").count { it.msg.contains("ReportPushDAUEvent") }
        val before = dauEvents()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(before + 1, dauEvents())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(before + 1, dauEvents())
    }

    @Test
    fun pushServiceCallsReachWhatTheyCall() {
        val service = Axis.getService(PushService::class.java)!!
        assertTrue(service.actionHasPushTag("app://x?id=1&action_tag=push"))
        assertFalse(service.actionHasPushTag("app://x?id=1"))

        service.bindAccount("42")
        assertEquals("42", push.account)
        assertEquals("42", CityProvider.getUid())
        service.unBindAccount("")
        assertEquals(null, push.account)
        assertEquals(null, CityProvider.getUid())

        service.setLocation("Lima")
        assertEquals("Lima", CityProvider.getCityName())

        CityProvider.saveToken("HUAWEI", "hw-token")
        service.reportTokenToVFly()
        waitFor(10_000) { StubServers.backend.pushTokens.any { it["token"].asString == "hw-token" } }
        service.clearToken()
        assertEquals(null, CityProvider.getToken("HUAWEI"))
        assertNotNull(Axis.getService(ReportService::class.java))
    }
}
