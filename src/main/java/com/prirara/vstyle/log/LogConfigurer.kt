/*
 * Sets up logging at startup. It caps the log cache at 100 MiB and each file at 4 MiB, sets the
 * info level and tags output with the process name. It then wraps the current KLog implementation
 * in TagPrefixLog.
 */
package com.prirara.vstyle.log

import android.content.Context
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import tv.athena.util.RuntimeInfo

object LogConfigurer {
    fun init(context: Context) {
        try {
            Axis.getService(ILogService::class.java)?.config()?.apply {
                logCacheMaxSize(100L * 1024 * 1024)
                singleLogMaxSize(4 * 1024 * 1024)
                logLevel(getDefaultLogLevel())
                processTag(RuntimeInfo.sProcessName.orEmpty()).apply()
                apply()
            }
            // This runs even when the service is missing, and the wrapper keeps original tags.
            // Calling init twice wraps the wrapper again.
            val oldLogImpl = KLog.mLogImpl
            oldLogImpl?.let {
                KLog.mLogImpl = TagPrefixLog(it, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun prepare(context: Context) {

    }

    fun getDefaultLogLevel(): Int {
        return LogLevel.LEVEL_INFO
    }
}
