/*
 * Forwards log lines from Dart to KLog. Calls named "log" on the "com.ai.fly/log" channel carry a
 * map with level, tag and msg, and handleLog picks the KLog method from the level before it
 * replies true.
 */
package com.prirara.vstyle.flutter.channel

import engine.ChannelPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import tv.athena.klog.api.KLog

// Log levels: 0 = verbose, 1 = debug, 2 = info, 3 = warn, 4 = error
class LogChannel : ChannelPlugin {
    companion object {
        private fun LogChannel.handleCall(call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "log" -> handleLog(call.arguments as Map<*, *>, result)
            }
        }
    }

    private var methodChannel: MethodChannel? = null

    override fun registerChannels(binaryMessenger: BinaryMessenger) {
        if (methodChannel == null) {
            methodChannel = MethodChannel(binaryMessenger, "com.ai.fly/log")
        }
        methodChannel?.setMethodCallHandler { call, result -> handleCall(call, result) }
    }

    private fun handleLog(args: Map<*, *>, result: MethodChannel.Result) {
        // A missing or non-Int level falls back to 0 (verbose), and a missing tag or msg falls
        // back to "flutter" or ""; a tag or msg that is present but not a String throws on the
        // cast. For example, {level: 3, tag: "ui"} logs an empty warning under "ui".
        val level = args["level"] as? Int ?: 0
        val tag = (args["tag"] ?: "flutter") as String
        val msg = (args["msg"] ?: "") as String

        // Levels outside 0 to 4 log nothing, yet the call still replies true.
        when (level) {
            0 -> KLog.v(tag, msg)
            1 -> KLog.d(tag, msg)
            2 -> KLog.i(tag, msg)
            3 -> KLog.w(tag, msg)
            4 -> KLog.e(tag, msg)
        }
        result.success(true)
    }
}
