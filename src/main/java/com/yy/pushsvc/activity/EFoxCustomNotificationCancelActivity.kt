/*
 * Handles dismissal of a custom push notification in a short-lived activity. It reads the message
 * id, payload, notification id and channel type from the launching intent. It then drops the
 * notification from grouping and repush tracking, reports the cancel to the push callback and
 * tells the cancel manager. Any throwable is logged rather than rethrown, and the activity
 * finishes either way.
 */
package com.yy.pushsvc.activity

import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.yy.pushsvc.bridge.YYPushCallBackManager
import com.yy.pushsvc.core.log.PushLog
import com.yy.pushsvc.grouping.GroupingManager
import com.yy.pushsvc.receiver.EFoxCustomCancelManager
import com.yy.pushsvc.repush.RepushManager

open class EFoxCustomNotificationCancelActivity : AppCompatActivity() {

    private val TAG = "EFoxCustomCancel"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            PushLog.inst().log("$TAG- onReceive: $intent")
            intent?.apply {
                val msgId = getLongExtra("msgId", 0)
                val payload = getStringExtra("payload")
                val notificationId = getIntExtra("notificationId", 0)
                val channelType = getStringExtra("channelType")
                PushLog.inst().log("$TAG- onReceive: notificationId=$notificationId")
                // Grouping is keyed by the notification id as a string, so a missing extra removes
                // the entry "0".
                GroupingManager.removePush(notificationId.toString() + "")
                RepushManager.getInstance().removeAll()
                val yyPushCallback = YYPushCallBackManager.getInstance()
                    .pushCallback
                yyPushCallback.onNotificationCancel(
                    msgId,
                    if (TextUtils.isEmpty(payload)) "".toByteArray() else payload!!.toByteArray(),
                    channelType,
                    this@EFoxCustomNotificationCancelActivity
                )
                //inner cancel after callback
                RepushManager.getInstance().removeAll()
                EFoxCustomCancelManager.getInstance().onCancel(payload)
            }
        } catch (e: Throwable) {
            PushLog.inst().log(TAG + "- onReceive: " + Log.getStackTraceString(e))
        }

        PushLog.inst().log("$TAG- EFoxCustomCancel finish ")
        // finish sits outside the try so the activity closes even when the callback or a manager
        // throws.
        finish()
    }
}
