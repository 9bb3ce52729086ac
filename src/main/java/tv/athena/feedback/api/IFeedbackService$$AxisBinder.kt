/*
 * Builds a new FeedbackService on every call and ignores the class argument.
 */
package tv.athena.feedback.api

import tv.athena.core.axis.AxisProvider
import tv.athena.feedback.hide.FeedbackService

class `IFeedbackService$$AxisBinder` : AxisProvider<IFeedbackService> {
    override fun buildAxisPoint(clazz: Class<IFeedbackService>): IFeedbackService {
        return FeedbackService()
    }
}
