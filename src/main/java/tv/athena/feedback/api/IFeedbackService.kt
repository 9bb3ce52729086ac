/*
 * Callers hand init the Application, then pass one FeedbackData per sendNewLogUploadFeedback call.
 */
package tv.athena.feedback.api

import android.app.Application

/**
 * Log-upload feedback: init joins this process to the flush of every process's logs, and a
 * feedback uploads the flushed logs with its message.
 */
interface IFeedbackService {
    fun init(application: Application)

    fun sendNewLogUploadFeedback(feedbackData: FeedbackData)
}
