/*
 * Handles a tap on a custom push notification in an activity that finishes right after processing
 * its intent. handleIntent reads the message, push and notification ids, channel type, payload and
 * type. It clears the notification from the counter, repush and grouping bookkeeping, cancels it
 * and collapses the status bar, then emits a "NotificationClicked" event. IM messages go out as a
 * broadcast with separate fields, and every other channel goes to the dispatcher as a JSON object.
 * Intents without a payload extra are only logged.
 */
package com.yy.pushsvc.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.yy.pushsvc.NotificationCounter
import com.yy.pushsvc.core.log.PushLog
import com.yy.pushsvc.grouping.GroupingManager
import com.yy.pushsvc.model.NotificationDispatcher
import com.yy.pushsvc.repush.RepushManager
import com.yy.pushsvc.util.NotificationUtil

import org.json.JSONObject

open class EFoxCustomNotificationClickActivity : AppCompatActivity() {

    private val TAG = "EFoxCustomClick"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window takes no touches, so taps during its brief life fall through to whatever lies
        // behind it.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        intent?.apply {
            handleIntent(this)
        }
        PushLog.inst().log("$TAG- EFoxCustomClick finish ")
        finish()
    }

    fun handleIntent(intent: Intent) {
        try {
            if (intent.hasExtra("payload")) {
                val logId = intent.getLongExtra("msgId", 0)
                val pushId: String? = intent.getStringExtra("pushId")
                val channelType: String? = intent.getStringExtra("channelType")
                val notificationId: Int = intent.getIntExtra("notificationId", 0)
                val payload: String? = intent.getStringExtra("payload")
                // Defaults to 1 when the sender set no type.
                val notificationType: Int = intent.getIntExtra("notification_type", 1);

                // A missing, empty or non-numeric push id leaves this at 0; for example "12a"
                // makes Long.valueOf throw, which is logged, and dispatch still goes ahead with 0.
                var mPushId: Long = 0
                try {
                    if (!TextUtils.isEmpty(pushId)) {
                        mPushId = java.lang.Long.valueOf(pushId)
                    }
                } catch (e: Throwable) {
                    PushLog.inst().log(TAG + ".onCreate, exception:" + e)
                }


                // The counter is keyed by an id derived from the message id, not by the
                // notificationId extra used for grouping and cancelling below.
                val createNotificationId = NotificationUtil
                    .createNotificationId(logId)
                NotificationCounter.getInstance().onCancelNotification(createNotificationId)
                RepushManager.getInstance().removeAll()
                GroupingManager.removePush(notificationId.toString())
                NotificationUtil.cancleNotification(this, notificationId)
                //合上通知栏
                NotificationUtil.collapseStatusBar(this)
                // The literal is on the left so a null channelType simply takes the else branch.
                if ("IM" == channelType) {
                    NotificationDispatcher.sendBroadcast(
                        this,
                        "NotificationClicked",
                        channelType,
                        logId,
                        payload,
                        mPushId,
                        notificationType
                    )
                } else {
                    val json = JSONObject()
                    // org.json drops a key put with a null value, so a null payload leaves
                    // "payload" out of the object.
                    json.put("payload", payload)
                    json.put("msgid", logId)
                    json.put("pushid", mPushId)
                    NotificationDispatcher.dispatchNotification(
                        this,
                        "NotificationClicked",
                        channelType,
                        json,
                        notificationType
                    )
                }
            } else {
                Log.e(TAG, "onReceive: no payload!")
            }
        } catch (e: Throwable) {
            PushLog.inst().log(TAG + ".onCreate, exception:" + e)
        }
    }
}
