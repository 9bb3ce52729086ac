/*
 * Turns push intent extras and FCM-style extend maps into PushMessage objects, then either
 * dispatches a click action or posts a default notification. handleIntent copies every intent
 * extra into a string map, overrides title and desc from the vfly extras, and passes the tagged
 * action to the host action handler. onPushMessageReceived edits the caller's extendInfo map in
 * place and posts a default notification only when that map carries an action.
 */
package com.midaza.push.processor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.melvirex.vfly.bean.PushMessage

import pushhost.PushAppHost
import app.push2.PushNotifier
import tv.athena.klog.api.KLog

class ActionPushProcessor : PushMsgProcessorAdapter() {

    override fun handleIntent(intent: Intent): Boolean {
        // should use a unified pre-defined constant key
        intent.putExtra("channelId", intent.getIntExtra("channelId", -1))
        intent.putExtra("from", 1)
        // The extras are read after both putExtra calls, so channelId and from ("1") end up in the
        // map.
        val bundle = intent.extras
        if (bundle != null) {
            val map: MutableMap<String, String> = HashMap()
            for (key in bundle.keySet()) {
                val value = bundleValueAsString(bundle, key)
                // Keys whose value is null are left out of the map.
                if (value != null) {
                    map[key] = value
                }
            }
            // title and desc are taken from the vfly-specific extras
            map["title"] = intent.getStringExtra("vflyTitle") ?: ""
            map["desc"] = intent.getStringExtra("vflyDesc") ?: ""

            val builder = PushMessage.fromMap(map).apply {
                setSeqId(0L)
                setFrom(1)
                setChannel("FCM")
            }
            // 点击通知
            val action  = builder.build().action
            // A null or empty action only logs a warning and falls through to return false.
            if (!TextUtils.isEmpty(action)) {
                KLog.i("whs","onClickNotification channel=%s action=%s","fcm",action)
                val actionHandler = PushAppHost.getActionHandler()
                // Returns true once an action exists, even when no action handler is registered.
                actionHandler?.handleAction(PushNotifier.appendPushActionTag(action))
                return true
            } else
                KLog.w("whs","onClickNotification title=%s 跳转地址为空","fcm")
        }
        return false
    }

    fun bundleValueAsString(bundle: Bundle, key: String): String? {
        // A missing or null key gives null; a String comes back as is; any other value goes
        // through toString, e.g. Int 5 gives "5".
        val v = bundle[key] ?: return null
        val s = v as? String
        return s ?: v.toString()
    }


    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelType: String?,
        context: Context?,
        extendInfo: MutableMap<String, String>?
    ) {
        // Requires the "action" key with a non-null value; other messages are ignored.
        if (extendInfo != null && extendInfo["action"] != null) {
            extendInfo["title"] = extendInfo["vflyTitle"] ?: ""
            extendInfo["desc"] = extendInfo["vflyDesc"] ?: ""
            // Writes into the caller's map, so the caller also sees from "2" and the new title and
            // desc.
            extendInfo["from"] = "2"
            val message = PushMessage
                .fromMap(extendInfo)
                .setSeqId(0L)
                .setPushId(0L)
                .setFrom(2)
                .build()
            message?.let {
                PushNotifier.sendDefaultNotification(message)
            }
        }
    }

}
