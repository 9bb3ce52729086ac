/*
 * Routes incoming screen pushes and tracks their lifecycle. dealScreenPushMsg parses the
 * screenPush JSON and stamps it with ids and a receive time. It then either launches
 * ScreenPushActivity on the UI executor or caches the message in shared preferences, and
 * onScreenOff later shows that cached message and clears it. Only one message is cached at a time
 * under a single key, so a newer one overwrites an older one. The show and click helpers report to
 * the push platform unless push mode is 1, and to the host handler unless it is 0.
 */
package com.midaza.push.lockscreen

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melvirex.vfly.bean.ScreenPushMsg
import com.yy.pushsvc.BasePush

import tracker.ActivityTracker

import pushhost.PushAppHost

import com.dralavo.commonutil.util.SharedPrefUtils

import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

/**
 * Writes an empty string rather than removing the key; getCachedScreenPushMsg reads that as
 * nothing cached.
 */
fun clearCachedScreenPushMsg() {
    val context = PushAppHost.getContext() ?: return
    SharedPrefUtils.putString("scr_push_msg", "")
}

fun getCachedScreenPushMsg(): ScreenPushMsg? {
    val context = PushAppHost.getContext() ?: return null
    val content = SharedPrefUtils.getString("scr_push_msg", null)
    if (!TextUtils.isEmpty(content)) {
        try {
            // Malformed JSON is printed and treated as no cached message.
            return Gson().fromJson<ScreenPushMsg>(content, ScreenPushMsg::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    return null
}

/**
 * Returns true whenever the body has a screenPush object and a host context exists, whatever
 * showType is; types other than 1 and 2 are neither shown nor cached.
 */
fun dealScreenPushMsg(ctx: Context?, channelType: String?, msgId: Long, bodyJsonObj: JsonObject?): Boolean {
    val screenPushStr = bodyJsonObj?.get("screenPush")?.asJsonObject
    KLog.i("ScreenPushMsgUtils" ,"whs screenPushStr = $screenPushStr" )
    if (PushAppHost.getContext() == null) {
        return false
    }
    if (screenPushStr != null) {
        val keyguardManager = PushAppHost.getContext()?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val text = if (keyguardManager.isKeyguardLocked || !isScreenOn()) { "锁屏了" } else { "屏幕亮着的"}
        KLog.i("ScreenPushMsgUtils","whs text: $text")
        val gson = Gson()
        val pushMsg = gson.fromJson<ScreenPushMsg>(screenPushStr, ScreenPushMsg::class.java)
        // pushId falls back to 0 when the body lacks it.
        val pushId = bodyJsonObj?.get("pushId")?.asLong ?: 0L
        pushMsg?.msgId = msgId
        pushMsg?.pushId = pushId
        pushMsg?.channelType = channelType
        // Time since boot, not wall-clock time, so it only compares within the same boot.
        pushMsg?.receivedTime = SystemClock.elapsedRealtime()
        // Type 1 shows at once only when locked or the screen is off. Otherwise the message is
        // cached for onScreenOff.
        if (pushMsg?.showType == 1) {
            val showLocked = keyguardManager.isKeyguardLocked || !isScreenOn()
            if (showLocked) {
                KLog.i("ScreenPushMsgUtils" ,"whs 锁屏了 ")
                startScreenPushActivity(ctx,pushMsg)
            } else {
                // The preference write runs on the background executor.
                heavy {
                    cacheScreenPushMsg(pushMsg)
                }.runOn(CoroutinesTask.BG).run()
            }
        } else if (pushMsg?.showType == 2) {
            // Type 2 shows at once only when the host config says sound is on; a missing config or
            // flag counts as off and the message is cached.
            val isSoundEnabled = PushAppHost.getAccountSyncConfig()?.isSoundEnabled
            if (isSoundEnabled != null && isSoundEnabled) {
                startScreenPushActivity(ctx,pushMsg)
            } else {
                heavy {
                    cacheScreenPushMsg(pushMsg)
                }.runOn(CoroutinesTask.BG).run()
            }
        }
        return true
    }
    return false
}

fun isScreenOn(): Boolean {
    val context = PushAppHost.getContext() ?: return false
    val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    // isInteractive exists from API 20; older versions use the deprecated isScreenOn.
    val mScreenOn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        pm.isInteractive
    } else {
        pm.isScreenOn
    }
    KLog.i("ScreenPushMsgUtils", "whs isSreenOn: $mScreenOn")
    return mScreenOn
}

fun reportEfoxPushMsgClick(msg: ScreenPushMsg?) {
    KLog.i("ScreenPushMsgUtils", "screen push reportEfoxPushMsgClick channelType: ${msg?.channelType}, msgId: ${msg?.msgId}, pushId: ${msg?.pushId}")
    if (PushAppHost.getContext() == null) {
        return
    }
    if (PushAppHost.getPushMode() != 1) {
        // A null message is reported with a null channel and 0 for both ids.
        BasePush.getInstance().uploadClickEvtToHiido(PushAppHost.getContext(), msg?.channelType, msg?.msgId ?: 0L, msg?.pushId ?: 0L)
    }
}

fun reportEfoxPushMsgShow(msg: ScreenPushMsg?) {
    KLog.i("ScreenPushMsgUtils", "screen push reportEfoxPushMsgShow channelType: ${msg?.channelType}, msgId: ${msg?.msgId}, pushId: ${msg?.pushId}")
    if (PushAppHost.getContext() == null) {
        return
    }
    if (PushAppHost.getPushMode() != 1) {
        BasePush.getInstance().uploadNotificationShowEvtToHiido(PushAppHost.getContext(), msg?.channelType, msg?.msgId ?: 0L, msg?.pushId ?: 0L, false)
    }
}

fun onScreenPushClose(msg: ScreenPushMsg?) {
    // Tracks the close with ids as strings; a null channel becomes an empty string, and a null
    // message sends nothing.
    msg?.let {
        val map = HashMap<String, String>()
        map["msgId"] = msg.msgId.toString()
        map["pushId"] = msg.pushId.toString()
        map["channelType"] = msg.channelType ?: ""
        ActivityTracker.getInstance().onEvent("ScreenPushClose", "", map)
    }
}

fun notifyScreenPushClick(msg: ScreenPushMsg?) {
    if (PushAppHost.getPushMode() != 0) {
        // If the host has no handler, nothing is forwarded.
        PushAppHost.getScreenPushHandler()?.handleScreenPushClick(msg)
    }
}

fun notifyScreenPushShow(msg: ScreenPushMsg?) {
    if (PushAppHost.getPushMode() != 0) {
        PushAppHost.getScreenPushHandler()?.handleScreenPush(msg)
    }
}

fun cacheScreenPushMsg(msg: ScreenPushMsg) {
    // Messages already marked shown, as afterScreenPushClick does, are not cached again.
    if (!msg.showed) {
        val context = PushAppHost.getContext()
        if (context != null) {
            SharedPrefUtils.putString("scr_push_msg", Gson().toJson(msg))
        }
    }
}

fun onScreenOff(context: Context?) {
    context?.let {
        // The cache read runs in the background; the launch is posted to the UI executor and the
        // cache is cleared right after posting, without waiting for the launch.
        heavy {
            val pushMsg = getCachedScreenPushMsg()
            KLog.i("ScreenPushMsgUtils","pushMsg = $pushMsg")
            if (pushMsg != null) {
                heavy {
                    ScreenPushActivity.start(context, pushMsg)
                }.runOn(CoroutinesTask.UI).run()
                clearCachedScreenPushMsg()
            }
        }.runOn(CoroutinesTask.BG).run()
    }
}

fun startScreenPushActivity(context: Context?, pushMsg: ScreenPushMsg) {
    // Hops to the UI executor; a null context drops the launch without any log.
    heavy {
        context?.let {
            KLog.i("ScreenPushMsgUtils","whs ScreenPushActivity.start")
            ScreenPushActivity.start(it, pushMsg)
        }
    }.runOn(CoroutinesTask.UI).run()
}

/**
 * A click on the card: reported to the push platform and to the host.
 */
fun onScreenPushClick(msg: ScreenPushMsg?) {
    reportEfoxPushMsgClick(msg)
    notifyScreenPushClick(msg)
}

/**
 * After a click the card is done: it is marked shown and no longer kept for the next screen-off.
 */
fun afterScreenPushClick(msg: ScreenPushMsg?) {
    // The flag is set on this object only, and it stops a later cacheScreenPushMsg of the same
    // object.
    msg?.showed = true
    clearCachedScreenPushMsg()
}
