/*
 * Sets up the push SDK and keeps the app's account binding in step with it. init must run before
 * the other calls that use the SDK. It maps the config's channel id to a register type and sets
 * the report options. Only in the main process does it also set up icons, the account sync period,
 * callbacks and msgProcessor, and then start BasePush. Notification channels are created in every
 * process that passes the null-context check. bindUid and unbindAccount keep the uid stored in
 * CityProvider matched to the SDK's bound account.
 */
package com.midaza.push

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.text.TextUtils
import com.midaza.push.processor.PushMsgProcessor
import com.midaza.push.processor.PushMsgProcessorDispatcher
import com.yy.pushsvc.BasePush
import com.yy.pushsvc.core.AppInfo
import com.yy.pushsvc.core.OptionConfig
import com.yy.pushsvc.core.config.ReportThirdTokenOption
import com.yy.pushsvc.newregist.RegisterType
import com.yy.pushsvc.services.report.PushReporter
import com.yy.pushsvc.template.TemplateConfig
import app.push.PushConfig
import pushhost.PushAppHost
import app.push2.CityProvider
import app.push2.PushPlatformList
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

object PushManager {
    /**
     * One dispatcher instance is given to the SDK in init and is also used by isYYPushIntent, so
     * both paths go through the same processor.
     */
    private val msgProcessor: PushMsgProcessor = PushMsgProcessorDispatcher()
    private val registChannel = RegistChannelLogger()
    fun log(msg: String) {
        KLog.i("PushManager", msg)
    }
    /**
     * This is the image-failure callback for TemplateConfig, and it returns the same drawable for
     * any requested size.
     */
    fun getFallbackIcon(width: Int, height: Int): Int {
        return R.drawable.push_bg
    }
    fun bindUid(uid: String) {
        CityProvider.setUid(uid)
        // The uid is stored first so that a later unbindAccount call with no account can still
        // find it.
        BasePush.getInstance().bindAccount(uid, 2, "")
    }

    fun unbindAccount(account: String?) {
        // A null or empty account falls back to the stored uid, and if none is stored nothing is
        // unbound. The stored uid is cleared in every case.
        if (TextUtils.isEmpty(account)) {
            CityProvider.getUid()?.run {
                BasePush.getInstance().unBindAccount(this)
            }
        } else {
            BasePush.getInstance().unBindAccount(account)
        }
        CityProvider.setUid("")
    }

    @SuppressLint("WrongConstant")
    fun createNotificationChannels(context: Context) {
        // Notification channels exist only from API 26, so below that level the method does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // init three notification channel
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // default importance channel
        val defaultNotifyChannelID = context.getString(R.string.default_notification_channel_id)
        val defaultChannelName = context.getString(R.string.default_notification_channel_name)
        // Creating a channel whose id already exists does not change its importance, so later init
        // calls leave the existing channels' importance as it was.
        notificationManager.createNotificationChannel(
            NotificationChannel(
                defaultNotifyChannelID,
                defaultChannelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        // high importance channel
        val highChannelId = context.getString(R.string.high_notification_channel_id)
        val highChannelName = context.getString(R.string.high_notification_channel_name)
        notificationManager.createNotificationChannel(
            NotificationChannel(
                highChannelId,
                highChannelName,
                NotificationManager.IMPORTANCE_HIGH
            )
        )
        // max importance channel
        val maxChannelId = context.getString(R.string.max_notification_channel_id)
        val maxChannelName = context.getString(R.string.max_notification_channel_name)
        val maxChannel = NotificationChannel(
            maxChannelId,
            maxChannelName,
            NotificationManager.IMPORTANCE_MAX
        )
        // Only the max channel gets lights, vibration, a badge and private lock-screen visibility.
        maxChannel.enableLights(true)
        maxChannel.enableVibration(true)
        maxChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        maxChannel.importance = NotificationManager.IMPORTANCE_MAX
        maxChannel.setShowBadge(true)
        notificationManager.createNotificationChannel(maxChannel)
    }
    fun init(context: Context?, pushConfig: PushConfig?) {
        // A null context stops before any SDK setup, so no channels are created either.
        if (context == null) {
            KLog.e("PushManager", "VFlyYYPushManager context is NULL !")
            return
        }

        // Channel ids 0, 1 and 2 select the three register types; any other id, or a null config,
        // passes null to setRegistType.
        val registType: RegisterType? = when (pushConfig?.getChannelId()) {
            0 -> {
                RegisterType.MID_PLATFORM
            }
            1 -> {
                RegisterType.BIZ_PLATFORM
            }
            2 -> {
                RegisterType.MID_BIZ_PLATFORM
            }
            else -> {
                null
            }
        }
        BasePush.getInstance().setRegistType(registType)
        BasePush.getInstance().setLogHandler { msg: String -> log(msg) }
        val option = ReportThirdTokenOption()
        // 48 × 3,600,000 ms is 172,800,000, which fits in an Int.
        option.setReportInterval(48 * 60 * 60 * 1000) // 48小时上报一次
        option.setEnableOptimize(pushConfig?.isAutoCancel() == true) // 智能优化开关
        // Test mode starts off here. It is turned on below only in the main process, and only when
        // the app key is not empty.
        OptionConfig.instance()
            .setOptTestModle(false) // 环境，默认正式环境
            .setOptInnerOnShow(false)
            .setOptEnableTemplate(true)
            .setOptEnableOutline(pushConfig?.isDebug() ?: false)
            .setReportThirdTokenOption(option)

        // The ext report is only ever switched on here; when disabled, OptionConfig keeps whatever
        // value it already holds.
        val pushReportEnabled = CityProvider.isExtReportEnabled()
        KLog.e("PushManager", "setOptEnableExtReport = $pushReportEnabled")
        if (pushReportEnabled) {
            OptionConfig.instance().setOptEnableExtReport(pushReportEnabled)
        }
        // isMainProcess returns false when the lookup fails, and then the SDK is not initialised.
        if (isMainProcess(context.applicationContext as Application)) {
            CityProvider.init(context.applicationContext as Application)
            KLog.d("PushManager", "main process init")
            // pushSdk测试服前缀
            val pushTestEnv = pushConfig?.getAppKey()
            if (!TextUtils.isEmpty(pushTestEnv)) {
                OptionConfig.instance().setOptTestModle(true) // 测试环境
                KLog.i("PushManager", " main process init setPushTestEnvIp $pushTestEnv")
            }
            KLog.i("PushManager", " large icon : ${pushConfig?.getBadgeCount() ?: 0},small icon:${pushConfig?.getTimeout() ?: 0}")
            // The timeout value goes in as the first icon argument and the badge count as the
            // second, matching the small and large icon labels in the log above.
            BasePush.getInstance().setTemplateConfig(
                TemplateConfig()
                    .setNofiticationIcon(pushConfig?.getTimeout() ?: 0,pushConfig?.getBadgeCount() ?: 0)
                    .setImgFailCallback { width: Int, height: Int -> getFallbackIcon(width,height) }
            )
            // 未配置时长时，按开关取 300 秒或 86400 秒
            val accountSyncPeriodSec =
                PushAppHost.getAccountSyncConfig().run { this?.priority ?: 0 }.takeIf {
                    // A priority above zero is used as the period. Otherwise isVibrationEnabled
                    // picks the default, because compareTo(false) != 0 holds only for true.
                    it > 0
                } ?: if (PushAppHost.getAccountSyncConfig().run {
                        this?.isVibrationEnabled ?: false
                    }.compareTo(false) != 0
                ) 300 else 86400
            // Example: a priority of 600 gives 600. A priority of 0 or a null config gives 300
            // when isVibrationEnabled is true, and 86400 when it is false or the config is null.
            BasePush.getInstance().setAccountSyncPeriod(accountSyncPeriodSec.toInt())
            PushReporter.getInstance().setCloseHiido(true) // 不上报至旧的数据平台
            BasePush.getInstance().setIRegistChannel(registChannel) //注册token回调
            val dnsName = pushConfig?.getToken()
            // A null, empty or blank token leaves the DNS name unset.
            if (!dnsName.isNullOrBlank()) {
                AppInfo.instance().setDNSName(context, dnsName)
            }
            BasePush.getInstance().init(context.applicationContext, TokenCallbackImpl(),msgProcessor)
        }
        createNotificationChannels(context)
    }

    /**
     * Returns true only when a running process entry has this pid and a name equal to the package
     * name. An exception thrown during the lookup is caught and also yields false.
     */
    fun isMainProcess(context: Application): Boolean {
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processInfos = am.runningAppProcesses
            val mainProcessName = context.packageName
            val myPid = Process.myPid()
            for (info in processInfos) {
                if (info.pid == myPid && mainProcessName == info.processName) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getIconSizes(): android.util.Pair<Int, Int> {
        return android.util.Pair(PushAppHost.getSmallIcon(), PushAppHost.getLargeIcon())
    }

    fun isYYPushIntent(intent:Intent) :Boolean{
        return msgProcessor.handleIntent(intent)
    }

    /**
     * Builds a PushPlatformList of ten platform names inside a heavy task run on
     * CoroutinesTask.BG, so the caller does not wait for it.
     */
    fun reportToken() {
                heavy {
                    PushPlatformList().apply {
                        this.add("FCM")
                        this.add("HUAWEI")
                        this.add("Xiaomi")
                        this.add("Meizu")
                        this.add("vivo")
                        this.add("OPPO")
                        this.add("GeTui")
                        this.add("JiGuang")
                        this.add("Umeng")
                        this.add("yypush")
                    }
                }.runOn(CoroutinesTask.BG).run()
    }

}
