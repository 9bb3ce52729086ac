/*
 * Starts crash reporting for this instance. It first initializes CrashReport with the app id,
 * guid, app context, channel and a log adapter. It then registers CrashCallbackAdapter, starts ANR
 * detection and installs an ANR listener. The listener repeats the log flush and log-list steps of
 * the pre-crash path but attaches at most two file paths. config and crashFrequencyCheck delegate
 * to singleton objects.
 */
package tv.athena.crash.impl

import android.app.ActivityManager
import com.yy.sdk.crashreport.CrashReport
import com.yy.sdk.crashreport.anr.ANRDetector
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.crash.api.ICrashConfig
import tv.athena.crash.api.ICrashService
import tv.athena.crash.impl.log.CrashLogAdapter
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.AppMetaDataUtil
import tv.athena.util.RuntimeInfo

/**
 * ICrashService的实现类.
 */
@ServiceRegister(serviceInterface = ICrashService::class)
class CrashService : ICrashService {
    private val TAG = "CrashService"

    private var inited = false

    @Synchronized
    override fun start(crashAppid: String, guid: String) {
        // A repeated call logs a warning and returns before any registration, so the callback and
        // listener are not added twice.
        if (inited) {
            KLog.w(TAG, "crash have inited")
            return
        } else {
            CrashReport.init(CrashReport.CrashReportBuilder()
                    .setAppId(crashAppid)
                    .setGUid(guid)
                    .setContext(RuntimeInfo.sAppContext)
                    .setAppMarket(AppMetaDataUtil.getChannelID(RuntimeInfo.sAppContext))
                    .setLogger(CrashLogAdapter()))
        }
        CrashReport.setCrashCallback(CrashCallbackAdapter)
        CrashReport.startANRDetecting(RuntimeInfo.sAppContext)
        CrashReport.setANRListener(object : ANRDetector.ANRListener {
            override fun onANRDetected(info: ActivityManager.ProcessErrorStateInfo?) {
                KLog.i("CrashService","onANRDetected")
                val service = Axis.getService(ILogService::class.java)
                service?.flushBlocking(1000)
                val urList :MutableList<String>? =CrashReport.getUserLogList()
                // As in the crash path, an existing user log list is kept; with three log files,
                // only the first two are attached.
                if (urList == null){
                    val logSrv = Axis.getService(ILogService::class.java)
                    val filelist = logSrv?.fileLogList()
                    if (filelist != null){
                        var vlist = arrayListOf<String>()
                        for (file in filelist){
                            if (vlist.size < 2){
                                vlist.add(file.absolutePath)
                                KLog.i(TAG,"anr add list:${file.absolutePath}")
                            }
                            KLog.i(TAG,"filelist:${file.absolutePath}")
                        }
                        CrashReport.setUserLogList(vlist)
                    }
                }
            }
        })
        // Set last and under the method's lock, so a concurrent second caller waits and then sees
        // true.
        inited = true
    }

    override fun config(): ICrashConfig {
        return CrashConfigImpl
    }

    override fun crashFrequencyCheck(): Boolean {
        // Delegates to CrashFrequencyChecker, whose records are added in
        // CrashCallbackAdapter.preCrashCallback.
        return CrashFrequencyChecker.crashFrequencyCheck()
    }
}
