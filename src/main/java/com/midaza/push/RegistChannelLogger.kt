package com.midaza.push

import com.yy.pushsvc.IRegistChannel
import tv.athena.klog.api.KLog

internal class RegistChannelLogger : IRegistChannel {
    private val tag = "PushRegistChannel"

    /**
     * This only logs. init registers it as the token callback in the main process.
     */
    override fun onRegToken(type: String?, token: String?) {
        KLog.i(tag, "type:$type token:$token")
    }
}
