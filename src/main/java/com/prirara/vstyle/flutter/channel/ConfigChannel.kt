/*
 * Answers configuration and identifier queries from Dart on the "com.dalvovio/config" method
 * channel. registerChannels builds the channel once and attaches a handler that routes each call
 * by its method name in the companion's handleCall. Replies come from remote config, shared
 * preferences, CommonUtils, Firebase Installations or GAIDUtils. The install-token and
 * advertising-ID branches reply later from callbacks, the others reply at once, and unknown names
 * get notImplemented.
 */
package com.prirara.vstyle.flutter.channel

import app.util.CommonUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.installations.InstallationTokenResult
import com.dralavo.commonutil.util.SharedPrefUtils
import com.prirara.vstyle.util.GAIDUtils
import tv.athena.config.manager.AppConfig
import engine.ChannelPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

class ConfigChannel : ChannelPlugin {

    companion object {
        private const val TAG = "ConfigChannel"

        /**
         * A failed task still replies through success, carrying the text "get install token fail",
         * so Dart gets a String in both cases; on success the token is null when the task has no
         * result.
         */
        fun handleInstallToken(
            result: MethodChannel.Result,
            task: Task<InstallationTokenResult>
        ) {
            if (task.isSuccessful) {
                KLog.i(TAG, "getInstallToken: success")
                result.success(task.result?.token)
                return
            }
            KLog.i(TAG, "getInstallToken fail")
            result.success("get install token fail")
        }

        private fun ConfigChannel.handleCall(call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "getInstallToken" -> {
                    // getToken(false) does not force a refresh; the reply is sent from the
                    // completion listener once the task ends.
                    FirebaseInstallations.getInstance()
                        .getToken(false)
                        .addOnCompleteListener { task -> handleInstallToken(result, task) }
                }
                "getGAID" -> {
                    // Started on the main dispatcher; the result is answered only when GAIDUtils
                    // invokes its callback with the id.
                    CoroutineScope(Dispatchers.Main).launch {
                        GAIDUtils.getGoogleAdId(RuntimeInfo.getSAppContext()) {
                            result.success(it)
                        }
                    }
                }
                "remoteInt" -> {
                    // A missing or non-String key becomes "", and a missing or non-Int default
                    // becomes 0. For example {"key":"x"} reads AppConfig.getInt("x", 0).
                    var argMap = call.arguments() as Map<String, Any>?
                    var key = argMap?.get("key") as? String
                    // isNullOrEmpty also catches null, which leaves key a non-null String for
                    // AppConfig.getInt.
                    if (key.isNullOrEmpty()) key = ""
                    var defaultValue = argMap?.get("default") as? Int
                    if (defaultValue == null) defaultValue = 0
                    KLog.d(TAG, "remoteInt key $key, default $defaultValue")
                    result.success(AppConfig.getInt(key, defaultValue))
                }
                "open_ad_config" -> result.success(SharedPrefUtils.getString("key_app_open_ad_config", ""))
                "getDomainMap" -> result.success(CommonUtils.getDomainMap() ?: "")
                "getAdPlatform" -> result.success(CommonUtils.getAdPlatform() ?: "")
                "isRewardToInterstitial" -> result.success(isRewardToInterstitial())
                else -> result.notImplemented()
            }
        }
    }

    /**
     * Kept so that repeated registerChannels calls reuse the first channel; a different messenger
     * passed later is ignored, but the handler is set again.
     */
    private var methodChannel: MethodChannel? = null

    override fun registerChannels(binaryMessenger: BinaryMessenger) {
        if (methodChannel == null) {
            methodChannel = MethodChannel(binaryMessenger, "com.dalvovio/config")
        }
        methodChannel?.setMethodCallHandler { call, result -> handleCall(call, result) }
    }

    /**
     * Remote flag "reward_to_interstitial", false when the key is unset.
     */
    private fun isRewardToInterstitial() =
        AppConfig.getBoolean("reward_to_interstitial", false)
}
