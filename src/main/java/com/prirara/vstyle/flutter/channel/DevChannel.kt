/*
 * Listens on the "com.ai.fly/dev" method channel, which is built once per instance. It answers
 * "launch_mediation_test_suite" by logging and replying true.
 */
package com.prirara.vstyle.flutter.channel

import engine.ChannelPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import tv.athena.klog.api.KLog

class DevChannel : ChannelPlugin {
    companion object {
        private const val TAG = "DevChannel"

        /**
         * Casts the arguments to Map<*, *>, so a call whose arguments are missing or are not a map
         * throws before launchMediationTestSuite runs.
         */
        private fun handleCall(devChannel: DevChannel, call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "launch_mediation_test_suite" -> devChannel.launchMediationTestSuite(
                    call.arguments as Map<*, *>,
                    result
                )
            }
        }
    }

    private var methodChannel: MethodChannel? = null

    /**
     * Only the first call builds the channel; every call sets the handler again.
     */
    override fun registerChannels(binaryMessenger: BinaryMessenger) {
        if (methodChannel == null) {
            methodChannel = MethodChannel(binaryMessenger, "com.ai.fly/dev")
        }
        methodChannel?.setMethodCallHandler { call, result -> handleCall(this, call, result) }
    }

    /**
     * Logs and replies true, whatever the contents of args.
     */
    private fun launchMediationTestSuite(args: Map<*, *>, result: MethodChannel.Result) {
        KLog.d(TAG, "launchMediationTestSuite")
        result.success(true)
    }
}
