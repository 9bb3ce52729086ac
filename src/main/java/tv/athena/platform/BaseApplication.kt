/*
 * Base Application that, in every process, fills RuntimeInfo, starts crash reporting and can
 * install multidex from attachBaseContext. Then, from onCreate and in the main process alone, it
 * configures logging and schedules delayTask. Subclasses supply the debug flag, crash app id,
 * multidex switch and delayed task, and may override the crash, log and SDK hooks. initSdk is
 * never called in this class.
 */
package tv.athena.platform

import android.app.Application
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import tv.athena.core.axis.Axis
import tv.athena.crash.api.ICrashService
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import tv.athena.platform.multidex.LoadDexActivity
import tv.athena.platform.multidex.LoadDexHelper
import tv.athena.util.FP
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.diskcache.DiskCacheUtils
import tv.athena.util.log.UILog
import tv.athena.util.log.ULog

abstract class BaseApplication : Application() {

    abstract val isDebugger: Boolean
    abstract fun crashAppId(): String

    /**
     * This activity class and the process name on the next line are what installMultiDex receives.
     * The default activity calls LoadDexHelper.executeLoadDex.
     */
    open val multiDexActivity: Class<*> get() = LoadDexActivity::class.java

    open val multiDexProcess: String get() = ":athena_async_multiDex_load"

    /**
     * It is built on the main thread along with the Application, so delayTask runs on the main
     * looper.
     */
    private val mHandler = Handler()
    private val delayTime = 5000L

    abstract fun enableMultiDex(): Boolean

    private fun initRuntimeInfo() {
        // This runs first in attachBaseContext, so RuntimeInfo is filled before crash and multidex
        // setup. A null process name becomes an empty string.
        RuntimeInfo.appContext(this)
            .packageName(packageName)
            .processName(ProcessorUtils.getMyProcessName() ?: "")
            .isDebuggable(isDebugger)
            .isMainProcess(FP.eq(RuntimeInfo.sPackageName, RuntimeInfo.sProcessName))
    }

    public override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        initRuntimeInfo()
        initCrash()
        if (enableMultiDex()) {
            LoadDexHelper.installMultiDex(this, base, multiDexActivity, multiDexProcess)
        }
    }

    open fun initCrash() {
        // This is skipped when Axis has no ICrashService. The second argument is always empty.
        Axis.getService(ICrashService::class.java)?.start(crashAppId(), "")
    }

    open fun initSdk() {
    }

    open fun userLogDefaultConfig(): Boolean = true

    open fun initService() {
        if (userLogDefaultConfig()) {
            // The chain is null-checked, so with no log service nothing is configured. Otherwise
            // logs go to the tv.athena.log cache folder at debug level.
            Axis.getService(ILogService::class.java)
                ?.config()
                ?.logPath(DiskCacheUtils.getCacheDir(this, false, "tv.athena.log").absolutePath)
                ?.logLevel(LogLevel.LEVEL_DEBUG)?.apply()
        }

        ULog.setMLogImpl(object : UILog {
            override fun i(tag: String, message: () -> Any) {
                KLog.i(tag, message)
            }

            override fun i(tag: String, format: String, vararg args: Any?) {
                KLog.i(tag, format, args)
            }

            override fun d(tag: String, message: () -> Any) {
                KLog.d(tag, message)
            }

            override fun d(tag: String, format: String, vararg args: Any?) {
                KLog.d(tag, format, args)
            }

            override fun w(tag: String, message: () -> Any) {
                KLog.w(tag, message)
            }

            override fun w(tag: String, format: String, vararg args: Any?) {
                KLog.w(tag, format, args)
            }

            override fun e(tag: String, message: () -> Any, e: Throwable?) {
                KLog.e(tag, message, e)
            }

            override fun e(tag: String, format: String, e: Throwable?, vararg args: Any?) {
                KLog.e(tag, format, e, args)
            }

            override fun v(tag: String, message: () -> Any) {
                KLog.v(tag, message)
            }

            override fun v(tag: String, format: String, vararg args: Any?) {
                KLog.v(tag, format, args)
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        // TextUtils.equals is false for a null process name, so this runs only where the process
        // name equals the package name.
        if (TextUtils.equals(packageName, ProcessorUtils.getMyProcessName())) {
            initService()
            // It fires once per main-process start, delayTime (5000 ms) after onCreate.
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    delayTask()
                }
            }, delayTime)
            KLog.v(TAG) { "log init finished" }
        }
    }

    abstract fun delayTask()

    companion object {
        const val TAG = "BaseApplication"
    }

}
