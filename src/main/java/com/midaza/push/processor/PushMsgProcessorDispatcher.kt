/*
 * Receives every push SDK event and routes it onward. For message events, the body text goes to
 * PayloadClassifier to pick a processor, and when none matches, the host's push callback from
 * PushAppHost gets the event instead. Intents follow the same pattern through IntentPayloadRouter,
 * falling back to the host's isPushIntent. Tokens are handled on a background task: they are
 * logged, third-party ones are stored, and all are then forwarded to the host.
 */
package com.midaza.push.processor

import android.content.Context
import android.content.Intent
import com.dralavo.commonutil.util.SharedPrefUtils
import pushhost.PushAppHost
import app.push.payload.IntentPayloadRouter
import app.push.payload.PayloadClassifier
import app.push2.CityProvider
import app.push2.PushPlatformList
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

/**
 * 消息回调分发
 *
 */
class PushMsgProcessorDispatcher : PushMsgProcessorAdapter() {

    private val TAG = "PushMsgrDispatcher"

    /**
     * Holds third-party tokens per channel, alongside the single preference entry.
     */
    private val tokenStore = PushPlatformList()
    /**
     * Maps a message body to the processor for its style.
     */
    private val callbackRegistry = PayloadClassifier()
    /**
     * Picks a processor for a launch intent.
     */
    private val intentRouter = IntentPayloadRouter()

    override fun handleIntent(intent: Intent): Boolean {
        // A matched processor's answer is final, so false from it skips the host check. Only a
        // null processor or answer reaches the host, and a null host yields false.
        val handleIntent = intentRouter.resolveProcessor(intent)?.handleIntent(intent)
            ?: PushAppHost.getPushCallback()?.isPushIntent(intent)
            ?: false
        return handleIntent
    }

    private fun logPushMessage(
        msgId: Long,
        channelType: String?,
        msgBody: ByteArray?,
        customMsg: Map<String, String?>?,
    ) {
        // Logged at error level so it shows under the test tag whatever the log filter.
        KLog.e(
            TAG, "onPushMessageReceived got msg in yypushtest: " +
                    "msgid=$msgId,channelType = $channelType, msgbody = ${
                        if (msgBody == null) {
                            null
                        } else {
                            String(msgBody) + ", thread name = ${Thread.currentThread().name}"
                        }
                    }"
        )
        KLog.e(
            TAG,
            "onPushMessageReceived//非自定义样式消息/透传/前台时的通知，通知栏显示业务端自行处理"
        )
        // Each key of the extra message data is logged on its own line.
        customMsg?.forEach {
            KLog.i(TAG, "onPushMessageReceived msgData: key = ${it.key},value = ${it.value}")
        }
    }

    /*
     * 记录TOKEN
     */
    private fun saveToken(channel: String?, token: ByteArray) {
        val tokenStr = String(token)
        // One key holds the token, so each third-party token overwrites the previous one whatever
        // its channel.
        SharedPrefUtils.putString("pushToken", tokenStr)
    }

    override fun onNotificationArrived(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        notificationId: Int,
    ) {
        // A null body drops the event; the host callback is not called.
        msgBody?.let {
            val processor =
                callbackRegistry.resolveProcessor(
                    String(it)
                )
            // The processor call returns Unit, so the host fallback runs only when no processor
            // matched.
            processor?.onNotificationArrived(
                msgId,
                msgBody,
                channelType,
                context,
                notificationId
            )
                ?: PushAppHost.getPushCallback()?.let { cb ->
                    cb.onNotificationArrived(msgId, msgBody, channelType, context, notificationId)
                }
        }

    }

    override fun onNotificationClicked(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        notificationId: Int,
    ) {
        // The body and channel are logged without a separator between them.
        KLog.i(TAG, "${msgBody?.let { String(it) }}" + "channelType:$channelType")
        msgBody?.let {
            val processor =
                callbackRegistry.resolveProcessor(
                    String(it)
                )
            processor?.onNotificationClicked(
                msgId,
                msgBody,
                channelType,
                context,
                notificationId
            )
                ?: PushAppHost.getPushCallback()?.let { cb ->
                    cb.onNotificationClicked(msgId, msgBody, channelType, context, notificationId)
                }
        }
    }

    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        msgData: Map<String, String?>?,
    ) {
        logPushMessage(msgId, channelType, msgBody, msgData)

        msgBody?.let {
            // This path decodes the body as UTF-8, while the other callbacks use the platform
            // default charset.
            val processor = callbackRegistry.resolveProcessor(it.toString(Charsets.UTF_8))
            // As with the other events, the host gets the message only when no processor matched.
            processor?.onPushMessageReceived(msgId, msgBody, channelType, context, msgData) ?: PushAppHost.getPushCallback()?.let { cb ->
                cb.onPushMessageReceived(
                    msgId,
                    msgBody, channelType, context, msgData
                )
            }
        }
    }

    override fun onTokenReceived(
        channelType: String?,
        token: ByteArray?,
        isThirdParty: Boolean,
        context: Context?,
    ) {
        KLog.i(
            TAG,
            "type:$channelType" + " token:${
                token?.let {
                    String(it)
                }
            }" + " isThirdParty:$isThirdParty"
        )

        // The work runs on a background coroutine, so the host receives the token after this
        // method has returned.
        heavy {
            // A null token is only logged above; nothing is stored or forwarded.
            token?.let {
                val channel = channelType
                val isTrd = isThirdParty
                val tokenStr = String(it)

                CityProvider.logToken(channel, tokenStr)

                // Only third-party tokens are saved, both in preferences and in the per-channel
                // store.
                if (isTrd) {
                    saveToken(channel, token)
                    tokenStore.saveToken(channel, tokenStr)
                }

                // The host receives every non-null token, third-party or not.
                PushAppHost.getPushCallback()
                    ?.onTokenReceived(channel, token, isTrd, context)
            }
        }.runOn(CoroutinesTask.BG).run()
    }
}
