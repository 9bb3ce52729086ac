/*
 * Declares the push operations as an interface and pairs it with an Axis binder. The binder's
 * buildAxisPoint returns a new PushServiceImpl on each call, so the interface is resolved to that
 * implementation through AxisProvider.
 */
package com.melvirex.vfly

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.midaza.push.PushServiceImpl
import app.push.PushConfig
import tv.athena.core.axis.AxisProvider

@Keep
interface PushService {
    fun initPush(context: Context, config: PushConfig)
    fun bindAccount(account: String)
    fun unBindAccount(account: String)
    fun reportTokenToVFly()
    fun getToken(): String
    fun clearToken()
    fun setLocation(location: String)
    fun actionHasPushTag(action: String): Boolean
    fun onScreenAction(context: Context, action: String)
    fun parseYYPushNotification(intent: Intent?): Boolean
}

class `PushService$$AxisBinder` : AxisProvider<PushService> {
    override fun buildAxisPoint(clazz: Class<PushService>): PushService {
        return PushServiceImpl()
    }
}
