/*
 * Tests the feedback service under Robolectric: the broadcast handshake by which the app's
 * processes flush logs for each other, and the upload of a feedback with logs and images to the
 * stub backend. NewProcess resets FeedbackImpl's static state before each app start, and
 * newProcess names the main process and gives storage room. The tests send the broadcasts a second
 * process would send, read the app's own broadcasts from the shadow application, and learn each
 * upload's outcome from the strings the listener appends to events.
 */
package tv.athena.feedback

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import com.prirara.vstyle.IFaceApplication
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import stubservers.StubServers
import testutil.DartSide.waitFor
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener.FailReason
import tv.athena.feedback.api.IFeedbackService
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_FLUSH_TASK_ID
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_ORIGIN_PROCESS
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_SEND_PROCESS
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.FEEDBACK_END_FLUSH_LOG_ACTION
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.FEEDBACK_START_FLUSH_LOG_ACTION
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = FeedbackTest.NewProcess::class)
class FeedbackTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() {
            // The servers start once for the class; the tests read what each upload delivered from
            // StubServers.backend.feedbacks.
            StubServers.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val service = Axis.getService(IFeedbackService::class.java)!!
    private val main = app.packageName
    /**
     * The name of a second process of the same app: the package name plus a suffix.
     */
    private val other = "$main:push"
    /**
     * The listener below fills this in the order the service reports; the tests wait on its
     * entries.
     */
    private val events = mutableListOf<String>()
    private val listener = object : FeedbackData.FeedbackStatusListener {
        override fun onFailure(reason: FailReason) {
            events += "fail:$reason"
        }

        override fun onProgressChange(progress: Int) {
            events += "progress:$progress"
        }

        override fun onComplete() {
            events += "complete"
        }
    }

    /** The app in a new process: nothing of an earlier test's process is left when it starts. */
    class NewProcess : IFaceApplication() {
        override fun onCreate() {
            val impl = Class.forName("tv.athena.feedback.hide.FeedbackImpl")
            // Both fields are reset before super.onCreate starts the app, because static fields
            // outlive a test's Application within one JVM.
            impl.getDeclaredField("supportMultiProcessLog").apply { isAccessible = true }.setBoolean(null, false)
            impl.getDeclaredField("currentLogFlushTask").apply { isAccessible = true }.set(null, null)
            super.onCreate()
        }
    }

    @Before
    fun newProcess() {
        // Under Robolectric /proc is the JVM's: the app runs in its main process, as Android names it.
        RuntimeInfo.sProcessName = main
        // Room on the device for the packed logs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
    }

    /**
     * Builds a flush broadcast carrying the three extras that the receiver and the app's answers
     * use: sending process, origin process and task id.
     */
    private fun flushIntent(action: String, send: String, origin: String, id: Int) = Intent(action)
        .putExtra(EXTRA_SEND_PROCESS, send).putExtra(EXTRA_ORIGIN_PROCESS, origin).putExtra(EXTRA_FLUSH_TASK_ID, id)

    /**
     * Returns every broadcast the app has sent so far with [action].
     */
    private fun sent(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    /**
     * Builds a feedback for uid 42 whose log paths default to a freshly written log folder,
     * reported to the test's listener.
     */
    private fun feedback(contentType: String? = null, logs: List<File> = listOf(logDir())) =
        FeedbackData.Builder("vstyle", 42, "It crashed").setContactInfo("me@mail.example")
            .setExternPathlist(logs).setContentType(contentType)
            .setUploadUrl("https://feedback.app-backend.example/feedback/upload")
            .setFeedbackStatusListener(listener).create()

    private fun logDir() = File(app.filesDir, "logs").apply {
        mkdirs()
        File(this, "vstyle_2026_12_15_10.log").writeText("log line\n")
    }

    @Test
    fun receiverFlushesForAnotherProcessOfTheAppOnly() {
        // The app's start registered it, for the app's own processes only.
        val registered = shadowOf(app).registeredReceivers.single { it.broadcastReceiver is FeedbackEventBroadcastreceiver }
        // Masking the flags lets the check pass whatever other flags are also set.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags and Context.RECEIVER_NOT_EXPORTED)
        app.sendBroadcast(flushIntent(FEEDBACK_START_FLUSH_LOG_ACTION, other, other, 7))
        waitFor { sent(FEEDBACK_END_FLUSH_LOG_ACTION).isNotEmpty() }
        listOf(FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION, FEEDBACK_END_FLUSH_LOG_ACTION).forEach { action ->
            val answer = sent(action).single()
            // Each answer names the main process as sender and echoes the asker's origin and task
            // id, here 7.
            assertEquals(main, answer.getStringExtra(EXTRA_SEND_PROCESS))
            assertEquals(other, answer.getStringExtra(EXTRA_ORIGIN_PROCESS))
            assertEquals(7, answer.getIntExtra(EXTRA_FLUSH_TASK_ID, 0))
        }

        app.sendBroadcast(flushIntent(FEEDBACK_START_FLUSH_LOG_ACTION, "com.other.app", "com.other.app", 8))
        // Two seconds of looper time give the receiver every chance to answer; a count still at 1
        // shows that the other package's request got no response.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(1, sent(FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION).size)
    }

    @Test
    fun feedbackWaitsForTheOtherProcessesToFlushThenUploadsTheLogs() {
        val before = StubServers.backend.feedbacks.size
        service.sendNewLogUploadFeedback(feedback())
        // The service first broadcasts a request to flush; the task id it chose is read back from
        // that broadcast.
        waitFor { sent(FEEDBACK_START_FLUSH_LOG_ACTION).isNotEmpty() }
        val id = sent(FEEDBACK_START_FLUSH_LOG_ACTION).single().getIntExtra(EXTRA_FLUSH_TASK_ID, 0)

        // Another process of the app is flushing: nothing is uploaded until it is done.
        app.sendBroadcast(flushIntent(FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION, other, main, id))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The sleep lets any upload already started on another thread reach the backend before the
        // count is compared.
        Thread.sleep(300)
        assertEquals(before, StubServers.backend.feedbacks.size)

        app.sendBroadcast(flushIntent(FEEDBACK_END_FLUSH_LOG_ACTION, other, main, id))
        // Each check idles 100 ms of looper time, so that posted progress and completion callbacks
        // run.
        waitFor(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            events.contains("complete")
        }
        val uploaded = StubServers.backend.feedbacks.last()
        assertEquals("It crashed", uploaded["feedbackMsg"])
        assertEquals("42", uploaded["uid"])
        assertTrue((uploaded["logFiles"] as List<*>).contains("vstyle_2026_12_15_10.log"))
        assertTrue(events.contains("progress:100"))
    }

    @Test
    fun uploadSendsJsonWhenAskedAndTellsWhyItFailed() {
        val picture = File(app.filesDir, "screen.png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Clears events first, so an outcome left from an earlier send cannot satisfy this wait.
        fun send(data: FeedbackData, outcome: String) {
            events.clear()
            service.sendNewLogUploadFeedback(data)
            waitFor(10_000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                events.contains(outcome)
            }
        }

        // With one 4x4 PNG attached, the backend records the contact info, one image and the log
        // file.
        send(feedback(contentType = "2").apply { imagePathlist = listOf(picture.path) }, "complete")
        val uploaded = StubServers.backend.feedbacks.last()
        assertEquals("me@mail.example", uploaded["contactInfo"])
        assertEquals(1, uploaded["images"])
        assertTrue((uploaded["logFiles"] as List<*>).contains("vstyle_2026_12_15_10.log"))

        // A feedback with no log paths ends in CollectLogFail, and one whose upload URL has a
        // different path ends in UploadFail.
        send(feedback(logs = emptyList()), "fail:${FailReason.CollectLogFail}")
        send(feedback().apply { uploadUrl = "https://feedback.app-backend.example/nowhere" }, "fail:${FailReason.UploadFail}")
    }
}
