/*
 * Handles JSON-bodied EFox-style pushes across notification arrival, click, and the intent that
 * opens the app. Plain receipt is ignored, and arrival only parses the body and reports delivery.
 * A click dispatches the message's skip link to the host action handler and reports arrival.
 * handleIntent reads the payload and msgid extras and takes pushId, the skip link, title and desc
 * straight from the JSON. It then reports show and delivery, removes the notification, and
 * dispatches the link, returning true only when a link exists.
 */
package com.midaza.push.processor

import android.content.Context
import android.content.Intent

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import com.yy.pushsvc.BasePush

import pushhost.PushAppHost
import app.push2.PushNotifier
import app.push2.PushReporter
import tv.athena.klog.api.KLog

class EFoxStyleProcessor : PushMsgProcessorAdapter() {

    val styleName = "EFoxStyle"

    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        extendInfo: MutableMap<String, String>?
    ) {
        // use onNotificationArrived only.
    }

    override fun onNotificationArrived(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        notificationId: Int
    ) {
        msgBody?.let {
            // The body bytes are decoded with the platform default charset before JSON parsing.
            val jsonMsg = String(it)
            val yyMsg = PushMessage.fromJson(jsonMsg)
                .setMsgId(msgId)
                .setChannel(channelType)
                .build()
            KLog.i(styleName, "yypushSkiplink:" + yyMsg?.yyPushSkipLink)

            // Delivery is reported on every arrival that has a body.
            PushReporter.reportDelivery(yyMsg)
            KLog.i(styleName, "msgBody = $jsonMsg")
        }
    }

    override fun onNotificationClicked(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        notificationId: Int
    ) {
        msgBody?.let {
            val jsonMsg = String(it)
            val yyMsg = PushMessage.fromJson(jsonMsg)
                .setMsgId(msgId)
                .setChannel(channelType)
                .build()
            KLog.i(styleName, "yypushSkiplink:" + yyMsg?.yyPushSkipLink)
            yyMsg?.let {
                val action =  it.yyPushSkipLink
                // Without a skip link nothing is dispatched and no arrival is reported.
                if (action != null) {
                    KLog.i(styleName, "onNotificationClicked channel=%s action=%s", channelType, action)
                    val actionHandler = PushAppHost.getActionHandler()
                    if (actionHandler != null) {
                        actionHandler.handleAction(PushNotifier.appendPushActionTag(action))
                    }
                    // Arrival is reported even when no action handler is registered.
                    PushReporter.reportArrival(yyMsg)
                }
            }

            KLog.i(styleName, "msgBody = $jsonMsg")


        }
    }

    override fun handleIntent(intent: Intent): Boolean {
        // The "payload" extra holds the message JSON and may be null.
        val jsonObject = intent.getStringExtra("payload")

        var msgId = 0L
        try {
            // A missing msgid gives 0, and a non-numeric one such as "abc" throws
            // NumberFormatException, which is caught, so msgId stays 0.
            msgId = intent.getStringExtra("msgid")?.toLong() ?: 0L
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var pushId = 0L
        var jsonElement: JsonElement? = null

        var json: JsonObject? = null
        try {
            // A parse failure or a non-object payload is swallowed and leaves json null, so pushId
            // stays 0 and skipLink, title and desc stay null.
            json = JsonParser().parse(jsonObject).asJsonObject

        } catch (e: Exception) {
        }

        // The also block keeps the looked-up element so it is fetched only once.
        if (json != null && json.get("pushId").also {
                jsonElement = it
            } != null) {
            pushId = jsonElement!!.asLong
        }
        val skipLink = json?.get("yypushskiplink")?.asString
        val title = json?.get("title")?.asString
        val desc = json?.get("desc")?.asString
        // The builder is seeded from the raw payload, then given the values read above.
        var message = PushMessage.fromJson(jsonObject)
            .setSkipLink(skipLink)
            .setTitle(title)
            .setDesc(desc)
            .setPushId(pushId)
            .setMsgId(msgId)
            .build()
        // Show and delivery are reported before the skip link is checked, so they happen on every
        // call.
        PushReporter.reportEfoxShow(message)
        PushReporter.reportDelivery(message)
        // The notification is removed whether or not a link is dispatched.
        BasePush.getInstance().removeNotification(intent)
        if (skipLink != null) {
            val actionHandler = PushAppHost.getActionHandler()
            if (actionHandler != null) {
                // Append the push source tag before handing off the action.
                actionHandler.handleAction(PushNotifier.appendPushActionTag(skipLink))
            }
            // Click and arrival are reported even when no action handler is registered.
            PushReporter.reportEfoxClick(message)
            PushReporter.reportArrival(message)
            return true
        }
        return false
    }

}
