/*
 * Gives Dart the push token and device info over the "com.dalvovio/push" method channel.
 * "getPushToken" asks the PushService found through Axis and replies null when none is available.
 * "getHidoId" replies with CommonUtils.getDeviceInfo(), and any other name gets notImplemented.
 */
package com.prirara.vstyle.flutter.channel

import app.util.CommonUtils
import com.melvirex.vfly.PushService
import engine.ChannelPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import tv.athena.core.axis.Axis

class PushChannel : ChannelPlugin {
    companion object {
        private fun handleCall(call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "getPushToken" -> {
                    val pushService = Axis.getService(PushService::class.java)
                    result.success(pushService?.getToken())
                }
                "getHidoId" -> result.success(CommonUtils.getDeviceInfo())
                else -> result.notImplemented()
            }
        }
    }

    private var methodChannel: MethodChannel? = null

    /**
     * The null check builds the channel only once per instance; every call sets the handler again
     * on that first channel.
     */
    override fun registerChannels(binaryMessenger: BinaryMessenger) {
        if (methodChannel == null) {
            methodChannel = MethodChannel(binaryMessenger, "com.dalvovio/push")
        }
        methodChannel?.setMethodCallHandler { call, result -> handleCall(call, result) }
    }
}
