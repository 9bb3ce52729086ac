package com.dalvovio.push

import app.push.EventReporter
import app.push2.CityProvider
import app.util.CommonUtils
import com.prirara.vstyle.flutter.channel.NetConfigChannel
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.ILogService

/**
 * A report asks for the user's logs: they are uploaded as a log-upload feedback, with the push's
 * title, id and time range as its message, to the app's backend.
 */
class PushScheduleListener : EventReporter {
    override fun report(title: String, pushId: Long, startTime: String, endTime: String) {
        val logs = Axis.getService(ILogService::class.java)?.fileLogList().orEmpty().filterNotNull()
        val feedback = FeedbackData.Builder(
            CommonUtils.getInterfaceTag(),
            CityProvider.getUid()?.toLongOrNull() ?: 0,
            "$title#$pushId#$startTime#$endTime"
        ).setCustomPathlist(logs)
            .setUploadUrl("https://" + NetConfigChannel.getDomainNameList() + "/feedback/upload")
            .create()
        Axis.getService(IFeedbackService::class.java)?.sendNewLogUploadFeedback(feedback)
    }
}
