/*
 * Treats a push as a command to upload user logs for a time window, not as something to display.
 * onPushMessageReceived parses the body, reads start_time and end_time (each "0" when absent),
 * builds a PushMessage and passes its title and pushId with the window to uploadUserLog. That
 * method hands them to the host event reporter. Intent handling and clicks only record a tracker
 * event.
 */
package com.midaza.push.processor

import android.content.Context
import android.content.Intent

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage

import pushhost.PushAppHost
import tracker.ActivityTracker
import tv.athena.klog.api.KLog

class PushLogStyleProcessor : PushMsgProcessorAdapter() {

    val styleName = "PushLogStyle"

    override fun handleIntent(intent: Intent): Boolean {
        ActivityTracker.getInstance().onEvent("OnNotificationClicked", "PushLogStyle")
        // Always false, so this style never claims the intent.
        return false
    }
    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        extendInfo: MutableMap<String, String>?
    ) {
        msgBody?.let {
            val jsonMsg = String(it)
            KLog.i(styleName, "onPushMessageReceived msgBody = $jsonMsg")

            var json: JsonObject? = null
            try {
                json = JsonParser().parse(jsonMsg).asJsonObject
            } catch (e: Exception) {
            }
            // return@let exits only the let block, so nothing is built or uploaded when the body
            // is not a JSON object.
            if (json == null) return@let

            // Defaults stay when a key is missing, e.g. only start_time "100" gives the window
            // "100" to "0".
            var startTime = "0"
            var endTime = "0"
            json?.let {
                it.get("start_time")?.asString?.let { time ->
                    startTime = time
                }
                it.get("end_time")?.asString?.let { time ->
                    endTime = time
                }
            }

            val yyMsg = PushMessage.fromJson(jsonMsg)
                .setMsgId(msgId)
                .setChannel(channelType)
                .build()

            yyMsg?.let {
                val title = it.title
                uploadUserLog(title, it.pushId.toLong(), startTime, endTime)
            }

        }
    }

    fun uploadUserLog(title: String, pushId: Long, startTime: String, endTime: String) {
        KLog.i(styleName, "#主动拉取用户日志#$title#$pushId", startTime, endTime)
        val eventReporter = PushAppHost.getEventReporter()
        // With no event reporter registered, nothing is uploaded beyond the log line.
        eventReporter?.report(title, pushId, startTime, endTime)

    }

    override fun onNotificationClicked(msgId: Long, msgBody: ByteArray?, channelType: String?, context: Context?, notificationId: Int) {
        // The "2" label separates click events from the ones handleIntent records.
        ActivityTracker.getInstance().onEvent("OnNotificationClicked", "PushLogStyle 2")
    }
}
