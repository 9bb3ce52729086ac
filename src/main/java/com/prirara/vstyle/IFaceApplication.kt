/*
 * Sets up the application process in two stages: attachBaseContext fixes the WebView data
 * directory and runtime info, then onCreate sets up logging and request metadata in every process.
 * Monitoring, HTTP timeouts, remote config, payment and purchase-history reporting run only in the
 * main process, while push and feedback start in every process. Services are looked up through
 * Axis, and each step is skipped without error when its service is absent. Purchase history is
 * queried for subscriptions and in-app items, and each type is reported once to a backend in a
 * signed body. A shared-preferences flag records that the report succeeded.
 */
package com.prirara.vstyle

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log
import android.webkit.WebView
import appservice.AppService
import app.util.CommonUtils
import com.google.firebase.FirebaseApp
import device.info.DeviceInfo
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.DebugUtils
import com.dralavo.commonutil.util.SharedPrefUtils
import com.anythink.flutter.splash.TopOnAppOpenHelper
import com.dalvovio.appbase.base.BaseApplication
import com.dalvovio.iap.OnQueryPurchaseHistoryListener
import com.dalvovio.iap.api.PayService
import com.dalvovio.iap.api.bean.PurchaseHistory
import com.dalvovio.iap.api.bean.PurchaseInfo
import com.dalvovio.push.PushConfigImpl
import com.prirara.vstyle.flutter.channel.NetConfigChannel
import com.prirara.vstyle.log.LogConfigurer
import com.prirara.vstyle.util.watchAdPlatform
import com.prirara.vstyle.util.watchAppOpenAdConfig
import com.prirara.vstyle.util.watchDomainMap
import com.prirara.vstyle.util.watchPushCustomHost
import com.prirara.vstyle.util.watchPushRegType
import com.prirara.vstyle.util.watchPushUpload
import com.prirara.vstyle.util.InstallReferenceHelper
import com.melvirex.vfly.PushService
import com.fenlatra.net.ApiCreator
import com.fenlatra.net.RequestData
import app.host.HostEnvironment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import monitor.MonitorManager
import tracker.ActivityTracker
import report.api.PurchaseHistoryData
import report.api.ReportApi
import report.api.ReportBody
import startup.AppInitializer
import threading.ThreadHelper
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.IFeedbackService
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.KLog
import tv.athena.util.FP
import tv.athena.util.RuntimeInfo
import tv.athena.util.encode.MD5Utils

/**
 * Application
 * @see  com.dalvovio.appbase.base.BaseApplication
 */
open class IFaceApplication : BaseApplication() {

    companion object {

        private const val TAG = "VooApplication"

        const val RELEASE_BASEURL = "api.app-backend.example"
        const val DEV_BASEURL = "test-api.app-backend.example"

        const val TITOK_CLIENT_KEY = "YOUR_TIKTOK_CLIENT_KEY"
    }

    /**
     * Runs before onCreate. The WebView suffix must be set before any WebView is created in this
     * process. RuntimeContext must be initialized before initRuntimeInfo reads the current process
     * name from it.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        setWebViewDataSuffix(base)
        RuntimeContext.init(this)
        initNoOp()
        initRuntimeInfo()
        AppInitializer.init()
    }

    /**
     * Starts two independent coroutines, so the subscription and in-app results can arrive and be
     * reported in either order.
     */
    fun checkPurchaseHistory() {
        queryPurchaseHistory(true)
        queryPurchaseHistory(false)
    }

    fun queryPurchaseHistory(isSubscribe: Boolean) {
        CoroutineScope(Dispatchers.Default).launch {
            // Nothing is queried if no PayService is registered with Axis.
            val payService = Axis.getService(PayService::class.java)
            payService?.queryPurchaseHistory(
                isSubscribe,// 订阅
                object : OnQueryPurchaseHistoryListener {
                    override fun OnQueryPurchaseHistoryComplete(records: List<PurchaseHistory>) {
                        // The flag becomes the type string that also forms the preference key in
                        // reportPurchases, e.g. true gives "SUBS" and the key
                        // "purchase_report_SUBS".
                        val purchaseType = if (isSubscribe) "SUBS" else "IN_APP"
                        reportPurchases(purchaseType, records)
                    }

                    override fun onCheckSubscribeStatus(
                        isSub: Boolean,
                        purchaseInfoList: List<PurchaseInfo>
                    ) {

                    }
                })
        }
    }

    fun disableHiidoTransfer() {
        System.setProperty("filetransfer.hiido.disabled", "true")
    }

    /**
     * Searches the running processes for the current pid and returns null when none matches.
     */
    fun getCurrentProcessName(context: Context): String? {
        val processID = android.os.Process.myPid()
        val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (process in activityManager.runningAppProcesses) {
            if (process.pid == processID) {
                return process.processName
            }
        }
        return null
    }

    /**
     * Replaces every colon with a dot, e.g. "app:remote" becomes "app.remote", before it is used
     * as the WebView data directory suffix.
     */
    fun sanitizeProcessName(name: String): String {
        return name.replace(":", ".", true)
    }

    fun initMonitor() {
        val apps = FirebaseApp.getApps(this)
        // Monitoring is set up only when at least one FirebaseApp already exists.
        if (apps.isNotEmpty()) {
            // initial firebase
            MonitorManager.instance.init(object : HostEnvironment {
                override fun getVersionCode(): Long {
                    // Returns 0 in debug builds and 1 × 60 × 60 × 1000 = 3,600,000 otherwise.
                    return if (isAvailable()) 0L else 1L * 60L * 60L * 1000L
                }

                override fun getContext(): Context {
                    return this@IFaceApplication
                }

                override fun isAvailable(): Boolean {
                    return DebugUtils.isDebug()
                }
            })
        }
    }

    fun initNoOp() {}

    fun initPayService() {
        val payService = Axis.getService(PayService::class.java)
        // 初始化支付
        payService?.init(this, null)
    }

    /**
     * Sets the connect, read and write timeouts to 10,000 ms each. The chain stops with no effect
     * if the service or its config is null.
     */
    fun configureHttpTimeouts() {
        Axis.getService(IHttpService::class.java)?.config()
            ?.setConnectTimeout(10000, TimeUnit.MILLISECONDS)
            ?.readTimeout(10000, TimeUnit.MILLISECONDS)
            ?.writeTimeout(10000, TimeUnit.MILLISECONDS)
            ?.apply()
    }

    fun reportAppInfo() {
        val requestData = RequestData(
            CommonUtils.getAppVersion(),
            CommonUtils.getVersionCodeText(),
            "adr",
            CommonUtils.getSysCountry(),
            CommonUtils.getLanguage(),
            "0",
            DeviceInfo.getAppName(this),
            DeviceInfo.getDeviceId(this),
            CommonUtils.getServiceCountry(),
            CommonUtils.getModel(),
            CommonUtils.getSdkVersion(),
            CommonUtils.getUA()
        )
        // This is stored on ApiCreator in every process before the rest of onCreate runs, so API
        // services created later by this class come after it.
        ApiCreator.requestData = requestData
    }

    fun scheduleConfigInit() {
        // Passes initConfigs to ThreadHelper.execute instead of running it inline in onCreate.
        ThreadHelper.execute { initConfigs() }
    }

    override fun onCreate() {
        super.onCreate()
        disableHiidoTransfer()
        ApplicationHolder.application = this
        LogConfigurer.init(this)
        reportAppInfo()
        // Everything inside this block runs only in the main process. initPush and the feedback's
        // init below run in every process.
        if (isMainProcess(this)) {
            LogConfigurer.prepare(this)
            initMonitor()
            initProcessImportance(this)
            configureHttpTimeouts()
            scheduleConfigInit()
            registerAppService()
            // Payment is initialized before checkPurchaseHistory queries the same service.
            initPayService()
            checkPurchaseHistory()
            TopOnAppOpenHelper.setApplication(this)

            InstallReferenceHelper(this)
                .initConnectionIfNeeded()
        }

        initPush()
        Axis.getService(IFeedbackService::class.java)?.init(this)
    }

    fun initConfigs() {
        // appIsForeGroundLaunch comes from BaseApplication; when it is false, no remote config is
        // loaded and no watchers are registered.
        if (appIsForeGroundLaunch) {
            // Config is initialized before the watch calls below; debug builds use the test host
            // over plain http.
            AppConfig.initConfigs(
                "iface",
                if (DebugUtils.isDebug()) "http://config-test.app-backend.example" else "https://config.app-backend.example"
            )
            watchAdPlatform()
            watchDomainMap()
            watchAppOpenAdConfig()
            watchPushRegType()
            watchPushCustomHost()
            watchPushUpload()
        }
    }

    fun initPush() {
        Axis.getService(PushService::class.java)?.initPush(this, PushConfigImpl())
    }

    /**
     * The isMainProcess argument is evaluated after packageName and processName have already been
     * called earlier in the same chain.
     */
    fun initRuntimeInfo() {
        RuntimeInfo.appContext(this)
            .packageName(applicationInfo.packageName)
            .processName(RuntimeContext.getCurProcessName())
            .isDebuggable(DebugUtils.isDebug())
            .isMainProcess(FP.eq(RuntimeInfo.sPackageName, RuntimeInfo.sProcessName))
    }

    fun registerAppService() {
        ActivityTracker.getInstance().register(AppService::class.java, AppService(this))
    }

    /**
     * Joins "adr", the target, the nonce and the timestamp, then returns the MD5 of that string.
     * For example, target "PurchaseHistory", nonce "42" and time 1000 hash
     * "adrPurchaseHistory421000".
     */
    fun sign(target: String, timeStamp: Long, randomStr: String): String {
        val signStr = "adr" + target + randomStr + timeStamp
        val content = String(signStr.toByteArray())
        return MD5Utils.getMD5String(content)
    }

    fun reportPurchases(type: String, list: List<PurchaseHistory>) {
        // The key is per purchase type. Once it is stored as true, later reports of that type are
        // skipped.
        val currentVersion = "purchase_report_$type"
        // Empty lists are never sent and leave the flag unchanged.
        if (list.isNotEmpty()) {
            if (!SharedPrefUtils.getBoolean(currentVersion, false)) {
                CoroutineScope(Dispatchers.Default).launch {
                    delay(3000) // 延迟，获取到商品延迟上报，防止字段为空
                    try {
                        val baseUrl = if (DebugUtils.isDebug()) DEV_BASEURL else NetConfigChannel.getDomainNameList()
                        // The timestamp is in seconds and the nonce lies in 0 to 999,999. Both go
                        // into the body and into sign, so the server can check them against the
                        // signature.
                        val time = System.currentTimeMillis() / 1000
                        val nonce = SecureRandom().nextInt(1_000_000).toString()
                        val sign = sign("PurchaseHistory", time, nonce)
                        val body = ReportBody(
                            "PurchaseHistory",
                            time,
                            nonce,
                            sign,
                            PurchaseHistoryData(type, list)
                        )
                        KLog.d(TAG, "purchaseReport data $body")
                        val reportApi = ApiCreator.createService(ReportApi::class.java, "https://$baseUrl")
                        val submitReport = reportApi.submitReport(body)
                        // Only a response code of 0 sets the flag. Any other code, or an
                        // exception, leaves it false, so the next call for this type reports
                        // again.
                        if (submitReport.code == 0) {
                            SharedPrefUtils.putBoolean(currentVersion, true)
                        }
                        KLog.i(TAG, "purchaseReport result $currentVersion $submitReport")
                    } catch (e: Exception) {
                        KLog.w(TAG, "purchaseReport exception ${e.message}")
                    }
                }
            }
        }
    }

    fun setWebViewDataSuffix(context: Context?) {
        if (context != null) {
            // Only non-main processes get a suffix, so the main process keeps the default WebView
            // directory. The suffix API exists only from Android P (API 28).
            if (!isMainProcess(context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Log.i(TAG, "setWebViewSuffix Android P")
                    val processName = getCurrentProcessName(context)
                    if (processName != null) {
                        val pro = sanitizeProcessName(processName)
                        Log.i("webView", "setDataDirectorySuffix:$pro")
                        WebView.setDataDirectorySuffix(pro)
                    }
                }
            }
        }
    }
}
