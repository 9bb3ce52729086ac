/*
 * Sends the remote-config string "domain_name_list" to Dart on the "com.dalvovio/net" channel when
 * Dart calls "get_net_config". The companion's getDomainNameList is public, so native code can
 * read the same value.
 */
package com.prirara.vstyle.flutter.channel

import tv.athena.config.manager.AppConfig
import engine.ChannelPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class NetConfigChannel : ChannelPlugin {
    companion object {
        private fun handleCall(call: MethodCall, result: MethodChannel.Result) {
            when (call.method) {
                "get_net_config" -> result.success(getDomainNameList())
            }
        }

        /**
         * Returns AppConfig's value for "domain_name_list", or the fixed default string when the
         * key has no value.
         */
        fun getDomainNameList(): String {
            return AppConfig.getString("domain_name_list", "server.example")
        }
    }

    private var methodChannel: MethodChannel? = null

    /**
     * The channel is built only on the first call; later calls only set the handler again.
     */
    override fun registerChannels(binaryMessenger: BinaryMessenger) {
        if (methodChannel == null) {
            methodChannel = MethodChannel(binaryMessenger, "com.dalvovio/net")
        }
        methodChannel?.setMethodCallHandler { call, result -> handleCall(call, result) }
    }
}
