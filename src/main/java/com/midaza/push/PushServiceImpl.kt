/*
 * Implements the PushService interface registered through ServiceRegister by forwarding each call
 * to PushManager, CityProvider, PushNotifier or shared preferences.
 */
package com.midaza.push

import android.content.Context
import android.content.Intent
import com.melvirex.vfly.PushService
import com.midaza.push.lockscreen.onScreenOff
import app.push.PushConfig
import pushhost.PushAppHost
import app.push2.CityProvider
import app.push2.PushNotifier
import com.dralavo.commonutil.util.SharedPrefUtils
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = PushService::class)
internal class PushServiceImpl : PushService{
    override fun bindAccount(uid: String) {
        PushManager.bindUid(uid)
    }

    override fun getToken(): String {
        // Returns the saved pushToken, or an empty string when none has been saved.
        return SharedPrefUtils.getString("pushToken", "")
    }

    override fun initPush(context: Context, config: PushConfig) {
        // The config is put on PushAppHost before init runs.
        PushAppHost.setConfig(config)
        PushManager.init(context, config)
    }

    override fun actionHasPushTag(action: String): Boolean {
        return PushNotifier.isPushAction(action)
    }

    override fun reportTokenToVFly() {
        PushManager.reportToken()
    }

    override fun setLocation(cityName: String) {
        CityProvider.setLocation(cityName)
    }

    override fun unBindAccount(account: String) {
        PushManager.unbindAccount(account)
    }

    /**
     * Clears the stored token for each of the ten platform names that reportToken lists, with one
     * call per platform.
     */
    override fun clearToken() {
        CityProvider.clearToken("FCM")
        CityProvider.clearToken("Xiaomi")
        CityProvider.clearToken("HUAWEI")
        CityProvider.clearToken("Meizu")
        CityProvider.clearToken("vivo")
        CityProvider.clearToken("OPPO")
        CityProvider.clearToken("GeTui")
        CityProvider.clearToken("JiGuang")
        CityProvider.clearToken("Umeng")
        CityProvider.clearToken("yypush")
    }

    /**
     * A null intent yields false without reaching PushManager.
     */
    override fun parseYYPushNotification(intent: Intent?) = intent?.let { PushManager.isYYPushIntent(it) } ?: false
    override fun onScreenAction(context: Context, action: String) {
        // Only ACTION_SCREEN_OFF is acted on; any other action does nothing.
        when(action) {
            Intent.ACTION_SCREEN_OFF ->{
                onScreenOff(context)
            }
        }
    }
}
