/*
 * Logs each push action string and hands it to the main service, which starts it with the
 * application context. Nothing happens if the service is absent.
 */
package com.dalvovio.push

import app.push.PushActionHandler
import com.dalvovio.push.api.MainService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

class PushActionJumper : PushActionHandler {

    private val tag = "PushActionJumpConfig"

    override fun handleAction(action: String) {
        KLog.i(tag, "action:$action")
        Axis.getService(MainService::class.java)?.start(RuntimeInfo.getSAppContext(), action)
    }
}
