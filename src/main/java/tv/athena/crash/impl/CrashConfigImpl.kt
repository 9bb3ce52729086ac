/*
 * A chainable ICrashConfig in which each setter forwards its value to static state in ReportUtils
 * or CrashReport and returns this same singleton. The crash callback is the exception: it is
 * stored on CrashCallbackAdapter, which CrashService registers with CrashReport at start.
 */
package tv.athena.crash.impl

import com.yy.sdk.crashreport.CrashReport
import com.yy.sdk.crashreport.ReportUtils
import tv.athena.crash.api.ICrashCallback
import tv.athena.crash.api.ICrashConfig

/**
 * Crash模块配置实现
 */
internal object CrashConfigImpl : ICrashConfig {
    override fun setGUid(guid: String): ICrashConfig {
        ReportUtils.setGUid(guid)
        return this
    }

    override fun setAppId(appId: String): ICrashConfig {
        ReportUtils.setAppId(appId)
        return this
    }

    override fun setVersion(version: String): ICrashConfig {
        ReportUtils.setVersion(version)
        return this
    }

    override fun setExtInfo(extInfo: Map<String, String>): ICrashConfig {
        CrashReport.setExtInfo(extInfo)
        return this
    }

    override fun addExtInfo(extInfo: Map<String, String>): ICrashConfig {
        CrashReport.addExtInfo(extInfo)
        return this
    }

    override fun setDynamicExtInfo(dynamicExtInfo: Map<String, String>): ICrashConfig {
        // The provider returns the map given here every time it is asked, so later changes to that
        // map, if it is mutable, appear in reports.
        CrashReport.setDynamicExtInfoProvider(object : CrashReport.DynamicExtInfoProvider {
            override fun getExtInfo(): Map<String, String> {
                return dynamicExtInfo
            }
        })
        return this
    }

    override fun setUserLogList(list: List<String>): ICrashConfig {
        CrashReport.setUserLogList(list)
        return this
    }

    override fun setMainTheadCheckInterval(sampleInterval: Long): ICrashConfig {
        // The main-thread check interval is passed to the library as its ANR check interval.
        CrashReport.setANRCheckInterval(sampleInterval)
        return this
    }

    override fun setCrashCallback(callback: ICrashCallback): ICrashConfig {
        // Replaces any earlier callback; only the last one set receives events.
        CrashCallbackAdapter.outerCallBack = callback
        return this
    }

}
