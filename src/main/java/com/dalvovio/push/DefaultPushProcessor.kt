/*
 * A fallback push callback that only writes a log line for each event and takes no other action.
 * Because isPushIntent always returns false, no intent is ever claimed as a push.
 */
package com.dalvovio.push

import android.content.Context
import android.content.Intent
import app.push.PushCallback
import tv.athena.klog.api.KLog

internal class DefaultPushProcessor: PushCallback  {
    override fun isPushIntent(intent: Intent): Boolean {
        KLog.i("PushDefaultProcessorConfig", "parseNotification")
        return false
    }

    override fun onNotificationArrived(
        channelId: Long,
        payload: ByteArray?,
        data: String?,
        context: Context?,
        pushId: Int,
    ) {
        KLog.i("PushDefaultProcessorConfig", "onNotificationArrived")
    }

    /***消息点击*/
    override fun onNotificationClicked(
        channelId: Long,
        payload: ByteArray?,
        data: String?,
        context: Context?,
        pushId: Int,
    ) {
        KLog.i("PushDefaultProcessorConfig", "onNotificationClicked")
    }

    override fun onPushMessageReceived(
        channelId: Long,
        payload: ByteArray?,
        data: String?,
        context: Context?,
        extras: Map<String, String>?,
    ) {
        KLog.i("PushDefaultProcessorConfig", "onPushMessageReceived")
    }

    override fun onTokenReceived(channelType: String?, token: ByteArray?, isSuccess: Boolean, context: Context?)
    {
        // The token bytes are decoded as UTF-8 only for the log, and a null token logs as null.
        // The channel type, success flag and context are ignored.
        KLog.i("PushDefaultProcessorConfig", "onTokenReceived ${token?.let { String(it) }}")
    }
}
