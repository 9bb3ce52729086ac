/*
 * Supplies the push library's configuration from remote app config and shared preferences. Each
 * helper object is created on its first request and then reused by this instance. PushSettings
 * reads and writes the preference keys for the custom host, the registration type and the upload
 * switch. Its single shared instance sits in the companion and is also read by PushMessageHandler.
 */
package com.dalvovio.push

import android.content.Context
import app.push.EventReporter
import app.push.FileProvider
import app.push.KeyValueStore
import app.push.NotificationOptions
import app.push.ProfileProvider
import app.push.PushActionHandler
import app.push.PushCallback
import app.push.PushConfig
import app.push.ScreenPushHandler
import com.dralavo.commonutil.util.SharedPrefUtils
import tv.athena.config.manager.AppConfig
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

internal class PushConfigImpl : PushConfig {
    /**
     * Kept so every getStore call returns the same binder, whose retry count and handler persist
     * across calls.
     */
    private var tokenBinder: KeyValueStore? = null

    private val optimizeKey = "pushEnableOptimize"

    override fun isAutoCancel(): Boolean {
        // Read from remote app config; false when the key is absent.
        return AppConfig.getBoolean(optimizeKey, false)
    }

    // 注册类型小于 0 时使用 2
    override fun getChannelId(): Int {
        // Example: an unset reg_type gives the default 1, a stored 3 is used as is, and a stored
        // -1 becomes 2.
        val regType = settings.getRegType().takeIf { it >= 0 } ?: 2
        KLog.i("VFlyPushConfig", "getRegType:$regType")
        return regType
    }
    override fun getBadgeCount(): Int {
        return R.drawable.push_ic_launcher
    }

    override fun getRetryCount(): Int {
        return R.drawable.notification_logo
    }

    override fun getContext(): Context {
        return RuntimeInfo.getSAppContext()
    }

    override fun getStore(): KeyValueStore {
        return tokenBinder ?: IFacePushTokenBinder().also { tokenBinder = it }
    }

    override fun getOptions(): NotificationOptions {
        return appState ?: AppStateConfig().also { appState = it }
    }

    override fun getTimeout(): Int {
        return R.drawable.push_ic_launcher
    }

    override fun getAppKey(): String? {
        return null
    }

    override fun isDebug(): Boolean {
        return false
    }

    override fun getUserProfile(): PushActionHandler {
        return actionJump ?: PushActionJumper().also { actionJump = it }
    }

    override fun getFileProvider(): FileProvider {
        return materialProvider ?: MaterialImageProvider().also { materialProvider = it }
    }

    override fun getCallback(): PushCallback {
        return processor ?: DefaultPushProcessor().also { processor = it }
    }

    override fun getProfileProvider(): ProfileProvider {
        return userProfileProvider ?: UserProfileProvider().also { userProfileProvider = it }
    }

    override fun getEventReporter(): EventReporter {
        return scheduleListener ?: PushScheduleListener().also { scheduleListener = it }
    }
    companion object{
        /**
         * Shared by all instances of this class and by PushMessageHandler, so a value written
         * through a setter is seen on the next read.
         */
        val settings = PushSettings()
    }
    override fun getToken(): String {
        // Returns the stored custom host, or the default host when none has been saved.
        return settings.getCustomHost()
    }
    override fun getScreenPushHandler(): ScreenPushHandler {
        return pushMessageHandler ?: PushMessageHandler().also { pushMessageHandler = it }
    }

    class PushSettings {

        fun getCustomHost(): String {
            return SharedPrefUtils.getString("custom_host", "push-host.example")
        }

        //推送通信
        fun getRegType(): Int {
            // Logs the value and then reads the preference a second time; both reads fall back to
            // 1 when the key is unset.
            KLog.i("getPushRegType", "getRegType:" + SharedPrefUtils.getInt("reg_type", 1))
            return SharedPrefUtils.getInt("reg_type", 1)
        }

        //推送上报
        fun getPushUpload(): Int {
            KLog.i("getPushUpload", "getPushUpload:" + SharedPrefUtils.getInt("push_upload", 1))
            // The default of 1 keeps reporting on unless a different value has been stored.
            return SharedPrefUtils.getInt("push_upload", 1)
        }

       fun setCustomHost(customHost: String) {
             SharedPrefUtils.putString("custom_host", customHost)
        }

        fun setRegType(regType: Int) {
            SharedPrefUtils.putInt("reg_type", regType)
        }

        fun setPushUpload(pushUpload: Int) {
            SharedPrefUtils.putInt("push_upload", pushUpload)
        }


    }
    /**
     * Filled lazily by the getters above; each field stays null until its getter first runs.
     */
    private var actionJump: PushActionHandler? = null
    private var appState: NotificationOptions? = null
    private var materialProvider: FileProvider? = null
    private var processor: PushCallback? = null
    private var userProfileProvider: ProfileProvider? = null
    private var scheduleListener: EventReporter? = null
    private var pushMessageHandler: ScreenPushHandler? = null
}
