/*
 * Turns a raw push body into a Gson JsonObject and hands it, with the context, channel and id, to
 * dealScreenPushMsg, then logs whether that call handled it. It never claims intents.
 */
package com.midaza.push.processor

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.midaza.push.lockscreen.dealScreenPushMsg
import tv.athena.klog.api.KLog

/**
 * Lock-screen pushes: the message's screenPush card is shown now or kept for the next screen-off.
 */
class ScreenLockProcessor : PushMsgProcessorAdapter() {
    private val tag = "ScreenLockStyle"

    override fun handleIntent(intent: Intent): Boolean = false

    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        msgData: Map<String, String>?
    ) {
        // Kotlin's String(ByteArray) decodes as UTF-8. A null body ends processing without a log
        // line.
        val body = msgBody?.let { String(it) } ?: return
        val json: JsonObject? = try {
            // Malformed JSON, or a top-level array or primitive, throws here and becomes null,
            // which is still passed on.
            JsonParser.parseString(body).asJsonObject
        } catch (e: Exception) {
            null
        }
        val handled = dealScreenPushMsg(context, channelType, msgId, json)
        KLog.i(tag, "onPushMessageReceived handled=$handled msgId=$msgId")
    }
}
