/*
 * Builds a PushMessage from the push body and drives three paths. A received message is reported
 * as delivered and, if it has an action, shown and reported as shown. A click runs the action and
 * reports click and arrival. An intent with a "payload" extra reports arrival and runs the action.
 * Actions always pass through PushNotifier.appendPushActionTag before reaching the host's action
 * handler.
 */
package com.midaza.push.processor

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.push2.PushNotifier
import app.push2.PushReporter
import com.melvirex.vfly.bean.PushMessage
import pushhost.PushAppHost
import tv.athena.klog.api.KLog

/**
 * Pushes of the app's own platform (bizPlatform "vfly"): shown in their multi-style layout, or as a
 * plain notification when they have none; a click or a launch with such a payload opens the
 * message's action.
 */
class VFlyProcessor : PushMsgProcessorAdapter() {
    private val tag = "VFlyStyle"

    override fun handleIntent(intent: Intent): Boolean {
        // Returning false for a missing payload or an empty action leaves the intent unclaimed.
        val payload = intent.getStringExtra("payload") ?: return false
        val message = PushMessage.fromJson(payload).build()
        val action = message.action
        if (TextUtils.isEmpty(action)) {
            return false
        }
        KLog.i(tag, "handleIntent action=$action")
        PushReporter.reportArrival(message)
        // When no action handler is set, the action is skipped, yet true is still returned.
        PushAppHost.getActionHandler()?.handleAction(PushNotifier.appendPushActionTag(action))
        return true
    }

    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        msgData: Map<String, String>?
    ) {
        val body = msgBody?.let { String(it) } ?: return
        val message = PushMessage.fromJson(body).setMsgId(msgId).setChannel(channelType).build()
        // Delivery is reported before the action check, so messages that are never shown are still
        // counted.
        PushReporter.reportDelivery(message)
        // Without an action a click would have nothing to open.
        message.action ?: return
        // When the multi-style layout cannot be shown, the plain notification is used instead. The
        // show report follows in both cases.
        if (!PushNotifier.showMultiStyleNotification(message)) {
            PushNotifier.sendDefaultNotification(message)
        }
        PushReporter.reportEfoxShow(message)
    }

    override fun onNotificationClicked(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        notificationId: Int
    ) {
        val body = msgBody?.let { String(it) } ?: return
        val message = PushMessage.fromJson(body).setMsgId(msgId).setChannel(channelType).build()
        // With no action, nothing is opened and neither report is sent.
        val action = message.action ?: return
        PushAppHost.getActionHandler()?.handleAction(PushNotifier.appendPushActionTag(action))
        PushReporter.reportEfoxClick(message)
        PushReporter.reportArrival(message)
    }
}
