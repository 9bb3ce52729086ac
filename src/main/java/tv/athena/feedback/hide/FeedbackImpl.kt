/*
 * Process-wide singleton that registers one broadcast receiver for three log-flush actions and
 * starts a LogFlushTask for each feedback request. supportMultiProcessLog also serves as the guard
 * that keeps the receiver from being registered twice. currentLogFlushTask always points at the
 * most recent task, and each new request replaces it.
 */
package tv.athena.feedback.hide

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver
import tv.athena.feedback.hide.logflush.LogFlushTask
import tv.athena.klog.api.KLog

internal object FeedbackImpl {
    /**
     * Set to true on the first init call and never reset here, so later init calls register no
     * further receiver.
     */
    var supportMultiProcessLog = false
    var currentLogFlushTask: LogFlushTask? = null
    var TAG = "FeedbackImpl"

    private fun registerReceiver(application: Application) {
        val filter = IntentFilter().apply {
            addAction(FeedbackEventBroadcastreceiver.FEEDBACK_START_FLUSH_LOG_ACTION)
            addAction(
                FeedbackEventBroadcastreceiver.FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION
            )
            addAction(
                FeedbackEventBroadcastreceiver.FEEDBACK_END_FLUSH_LOG_ACTION
            )
        }
        // Only the app's own processes send these, so the receiver is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(FeedbackEventBroadcastreceiver(), filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            application.registerReceiver(FeedbackEventBroadcastreceiver(), filter)
        }
    }

    fun init(application: Application) {
        if (!supportMultiProcessLog) {
            supportMultiProcessLog = true
            registerReceiver(application)
        }
    }

    fun sendNewLogUploadFeedback(feedbackData: FeedbackData) {
        // The previous task is only logged as abandoned and then replaced; nothing here stops it.
        if (currentLogFlushTask != null) {
            KLog.d(
                currentLogFlushTask!!.TAG,
                "currentLogFlushTask id ${currentLogFlushTask?.id} is abandoned"
            )
        }
        // The task becomes current before execute runs, so it is already current while it runs.
        val task = LogFlushTask(feedbackData).also { currentLogFlushTask = it }
        task.execute()
    }

}
