/*
 * Bridges the crash-report library's three callbacks to an optional outer ICrashCallback. Before
 * forwarding the pre-crash callback, it records the crash for frequency checking and flushes the
 * log service. If no user log list is registered yet, it also registers up to five log file paths
 * for the report. The crash and after-crash callbacks forward directly, and all forwarding does
 * nothing while outerCallBack is null.
 */
package tv.athena.crash.impl

import com.yy.sdk.crashreport.CrashReport
import tv.athena.core.axis.Axis
import tv.athena.crash.api.ICrashCallback
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog

/**
 * Crash回调实现.
 */
internal object CrashCallbackAdapter : CrashReport.CrashCallback {
    /**
     * Set by CrashConfigImpl.setCrashCallback; while null, the perform methods forward nothing.
     */
    var outerCallBack: ICrashCallback? = null
    private var TAG: String = "CrashCallbackAdapter"
    override fun afterCrashCallback(crashType: String?, isNativeCrash: Boolean, crashThread: String?, crashMsg: String?, crashStack: String?) {
        performAfterCrashCallback(crashType, isNativeCrash, crashThread, crashMsg, crashStack);
    }

    override fun crashCallback(crashType: String?, isNativeCrash: Boolean, crashThread: String?, crashMsg: String?, crashStack: String?) {
        performCrashCallback(crashType, isNativeCrash, crashThread, crashMsg, crashStack);
    }

    override fun preCrashCallback(isNativeCrash: Boolean, crashType: String?, crashMsg: String?, crashStack: String?) {
        CrashFrequencyChecker.addCrashCountRecord()
        val service = Axis.getService(ILogService::class.java)
        // Flushed before the file paths are collected, so buffered log lines reach the files
        // attached below.
        service?.flushBlocking(1000)
        KLog.i("CrashCallbackAdapter","preCrashCallback")
        val urList :MutableList<String>? =CrashReport.getUserLogList()
        // A list that already exists, for example one set through CrashConfigImpl.setUserLogList,
        // is left as it is.
        if (urList == null){
                val logSrv = Axis.getService(ILogService::class.java)
                val filelist = logSrv?.fileLogList()
                if (filelist != null){
                    var vlist = arrayListOf<String>()
                    for (file in filelist){
                        // Keeps the first five files in the order the service returns them; with
                        // eight files, paths one to five are attached while all eight are still
                        // logged.
                        if (vlist.size < 5){
                            vlist.add(file.absolutePath)
                            KLog.i(TAG,"crash add list:${file.absolutePath}")
                        }
                        KLog.i(TAG,"filelist:${file.absolutePath}")
                    }
                    // Set even when the service returned an empty list, which registers an empty
                    // list.
                    CrashReport.setUserLogList(vlist)
                }

        }
        performPreCrashCallback(isNativeCrash, crashType, crashMsg, crashStack)
    }

    fun performCrashCallback(crashType: String?, isNativeCrash: Boolean, crashThread: String?, crashMsg: String?, crashStack: String?) {
        outerCallBack?.crashCallback(crashType, isNativeCrash, crashThread, crashMsg, crashStack)
    }

    fun performAfterCrashCallback(crashType: String?, isNativeCrash: Boolean, crashThread: String?, crashMsg: String?, crashStack: String?) {
        outerCallBack?.afterCrashCallback(crashType, isNativeCrash, crashThread, crashMsg, crashStack)
    }

    fun performPreCrashCallback(isNativeCrash: Boolean, crashType: String?, crashMsg: String?, crashStack: String?) {
        outerCallBack?.preCrashCallback(isNativeCrash, crashType, crashMsg, crashStack)
    }
}
