/*
 * Implements IFeedbackService through the service registration annotation and passes both calls to
 * the FeedbackImpl singleton. Before each send, it writes an info log line.
 */
package tv.athena.feedback.hide

import android.app.Application
import tv.athena.annotation.ServiceRegister
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.KLog

@ServiceRegister(serviceInterface = IFeedbackService::class)
class FeedbackService : IFeedbackService {
    override fun init(application: Application) {
        FeedbackImpl.init(application)
    }

    override fun sendNewLogUploadFeedback(feedbackData: FeedbackData) {
        KLog.i("FeedbackService", "version: 1.2.33-acme")
        FeedbackImpl.sendNewLogUploadFeedback(feedbackData)
    }

}
