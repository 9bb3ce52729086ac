/*
 * Reports file-transfer task events through one Report picked at the first init. That Report is
 * either a live one that registers with the HiidoSDK, or one that does nothing when the
 * filetransfer.hiido.disabled property reads true. Each report method sends a fixed content string
 * chosen by direction, download or upload, with time 0 and type FileTransfer.
 */
package tv.athena.filetransfer.impl.util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.yy.hiidostatis.api.HiidoSDK
import g.u.a.a.f_2
import g.u.a.c.c
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

object HiidoReport {
    var TAG = "HiidoReport"
    /**
     * Makes init() run its body once, even across threads.
     */
    var init = AtomicBoolean(false)
    interface Report {
        fun init() {}
        fun reportCustomContent(time: Long, type: String, content: String) {}
    }

    /**
     * Any report call before init() throws, because impl is not yet assigned.
     */
    lateinit var impl: Report

    fun init() {
        // A second init() only logs and keeps the first Report.
        if (init.getAndSet(true)) {
            // The flag is set before the Report is built, so a concurrent second call can return
            // here while impl is still unassigned.
            KLog.i(TAG, "HiidoReport has init, please check!")
            return
        }

        // Read only at the first init; later changes to the property do not switch the Report.
        val disabledStr = System.getProperty("filetransfer.hiido.disabled")
        // Only a property reading "true", in any case, disables reporting; absent or other values
        // keep it on.
        val disabled = disabledStr?.toBoolean() ?: false

        val report = if (!disabled) {
            object : Report {
                private var statisAPI: c? = null
                /**
                 * Registration happens in init, not at construction, and uses the app's package
                 * name and version from the context held by RuntimeInfo.
                 */
                override fun init() {
                    val config = f_2().apply {
                        f("YOUR_HIIDO_APP_KEY")
                        e(RuntimeInfo.getSAppContext().packageName)
                        g("FileTransferFrom")
                        h(getAppVersion())
                    }
                    // If the SDK gives no instance, statisAPI stays null and registration is
                    // skipped.
                    statisAPI = HiidoSDK.e().a()
                    statisAPI?.run {
                        a(RuntimeInfo.getSAppContext(), config)
                    }
                }

                override fun reportCustomContent(time: Long, type: String, content: String) {
                    // If statisAPI was never set, the report is dropped.
                    this.statisAPI?.b(time, type, content)
                }
            }
        } else {
            // The disabled Report keeps the interface's empty defaults, so every report does
            // nothing.
            object : Report {

            }
        }
        // Runs before impl is assigned, so impl is never a Report that skipped init().
        report.init()
        impl = report
    }

    /**
     * isDownload only selects the Download or Upload form of the same event string.
     */
    fun reportStartTask(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", if (isDownload) "{FileTransfer:initTaskDownload}" else "{FileTransfer:initTaskUpload}")
    }

    fun reportTaskCancel(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", if (isDownload) "{FileTransfer:taskCancelDownload}" else "{FileTransfer:taskCancelUpload}")
    }

    fun reportTaskContinue(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", if (isDownload) "{FileTransfer:taskContinueDownload}" else "{FileTransfer:taskContinueUpload}")
    }

    fun reportTaskFail(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", if (isDownload) "{FileTransfer:taskFaiDownload}" else "{FileTransfer:taskFaiUpload}")
    }

    fun reportTaskPause(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", if (isDownload) "{FileTransfer:taskPauseDownload}" else "{FileTransfer:taskPauseUpload}")
    }

    fun reportTaskRetryFail(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", if (isDownload) "{FileTransfer:taskRetryFaiDownload}" else "{FileTransfer:taskRetryFaiUpload}")
    }

    fun reportTaskRetrySuc(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", if (isDownload) "{FileTransfer:taskRetrySuDownload}" else "{FileTransfer:taskRetrySuUpload}")
    }

    fun reportTaskSuc(isDownload: Boolean) {
        impl.reportCustomContent(0, "FileTransfer", if (isDownload) "{FileTransfer:taskSucDownload}" else "{FileTransfer:taskSucUpload}")
    }

    /**
     * Any failure while reading the package info yields "unknown" instead of throwing.
     */
    private fun getAppVersion(): String = try {
        // getPackageInfo throws for an unknown package name, and the catch turns that into the
        // fallback.
        val pm: PackageManager = RuntimeInfo.getSAppContext().packageManager
        //获取包的信息，0代表默认信息
        val packInfo: PackageInfo =
            pm.getPackageInfo(RuntimeInfo.getSAppContext().packageName, 0)
        packInfo.versionName
    } catch (e: Throwable) {
        // Catching Throwable covers errors as well as exceptions; the cause is only logged, at
        // info level.
        KLog.i(TAG, e.toString())
        "unknown"
    }
}
