/*
 * Handles custom-style pushes through three entry points: an FCM launch intent, a notification
 * click, and a received message that becomes a notification. Each path parses the payload into a
 * PushMessage, reports it through PushReporter, and hands the tagged action to the host's action
 * handler.
 */
package com.midaza.push.processor

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import pushhost.PushAppHost
import app.push2.PushNotifier
import app.push2.PushReporter
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 * 处理自定义样式推送
 * 点击通知栏action事件、展示通知栏弹框。
 *
 */
class CustomStyleProcessor : PushMsgProcessorAdapter() {

    private val TAG = "EFoxCustomStyle"

    /**
     * FCM
     * 分发FCM消息，打开应用进行跳转
     */
    override fun handleIntent(intent: Intent): Boolean {
        // An intent without extras is never treated as a push.
        if (intent.extras != null) {
            val payloadJson = intent.getStringExtra("payload")
            // A missing msgid becomes "0" so the built message still carries an id.
            val msgId = intent.getStringExtra("msgid") ?: "0"
            KLog.i(TAG, "parseNotification msgId=%s", msgId)
            var jsObj: JsonObject? = null
            // A null or malformed payload is swallowed here, leaving jsObj null so the method
            // returns false.
            try {
                jsObj = JsonParser().parse(payloadJson).asJsonObject
            } catch (e: Exception) {
            }
            if (jsObj != null) {
                val msgMap = PushNotifier.parsePayloadToMap(jsObj)
                msgMap["msgid"] = msgId
                val pushMsg = PushMessage.fromMap(msgMap).build()
                pushMsg?.let {
                    // The show is reported before the action check, so a message with an empty
                    // action still counts as shown.
                    PushReporter.reportEfoxShow(it)
                    if (!TextUtils.isEmpty(it.action)) {
                        KLog.i(
                            TAG,
                            "onClickNotification channel=%s action=%s",
                            "fcm",
                            PushNotifier.appendPushActionTag(it.action)
                        )
                        PushAppHost.getActionHandler()?.handleAction(PushNotifier.appendPushActionTag(it.action))
                        PushReporter.reportEfoxClick(pushMsg)
                        // True means an action was present and passed on, even if no action
                        // handler exists.
                        return true
                    } else {
                        KLog.w(TAG, "onClickNotification title=%s 跳转地址为空", "fcm")
                    }
                }
            }
        }
        return false
    }

    /**
     * The body is decoded with the platform default charset.
     */
    override fun onNotificationClicked(
        msgId: Long, msgBody: ByteArray?, channelType: String?,
        context: Context?,
        notificationId: Int,
    ) {
        msgBody?.let {
            val text = String(it)
            val pushMsg = PushMessage.fromJson(text)
                .setMsgId(msgId).setChannel(channelType)
                .build()

            pushMsg?.action?.let { jump ->
                KLog.i(TAG, "onNotificationClicked channel=%s action=%s", channelType, jump)
                PushAppHost.getActionHandler()?.handleAction(PushNotifier.appendPushActionTag(jump))
                // Arrival is reported only when the message has an action.
                PushReporter.reportArrival(pushMsg)
            }
            KLog.i(TAG, "onNotificationClicked msgBody = $text")
        }
    }

    /**
     * Arrival needs no handling for this style.
     */
    override fun onNotificationArrived(
        msgId: Long, msgBody: ByteArray?, channelType: String?,
        context: Context?,
        notificationId: Int,
    ) {
    }

    override fun onPushMessageReceived(
        msgId: Long, msgBody: ByteArray?, channelType: String?,
        context: Context?,
        msgData: Map<String, String>?,
    ) {
        msgBody?.let {
            val text = String(it)
            KLog.i(TAG, "onPushMessageReceived msgBody = $text")

            val pushMsg = PushMessage.fromJson(text)
                .setMsgId(msgId).setChannel(channelType)
                .build()

            pushMsg?.let {
                // Delivery is reported for every message that parses.
                PushReporter.reportDelivery(it)

                if (it.action.isNullOrEmpty()) {
                    // A message without an action falls back to its extras serialized as JSON; for
                    // example, extras {"a":"1"} become the action {"a":"1"}.
                    it.action = Gson().toJson(it.extras)
                }

                it.action?.let { _ ->
                    // 发送通知
                    if (NotificationManagerCompat.from(RuntimeInfo.getSAppContext()).areNotificationsEnabled()) {
                        PushReporter.reportEfoxShow(it)
                    }
                    PushNotifier.sendDefaultNotification(it)
                }
            }
        }

    }
}
