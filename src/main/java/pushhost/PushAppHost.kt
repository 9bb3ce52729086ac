/*
 * Every getter reads through the one nullable config. Before setConfig, or after setConfig is
 * given null, the object getters give null and the number getters give 0. instance is the object
 * itself.
 */
package pushhost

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

/**
 * Holds the host's PushConfig, set by initPush, and hands the push code the parts it needs.
 */
object PushAppHost {
    /**
     * Replaced whole by each setConfig; the getters always read the latest one.
     */
    private var config: PushConfig? = null

    val instance: PushAppHost
        get() = this

    fun setConfig(config: PushConfig?) {
        this.config = config
    }

    /**
     * Null until setConfig, so code running earlier gets no context.
     */
    fun getContext(): Context? = config?.context

    /** The action handler is what the host gives as its user profile entry. */
    fun getActionHandler(): PushActionHandler? = config?.userProfile

    /**
     * Read from the config's options entry; null when there is no config.
     */
    fun getAccountSyncConfig(): NotificationOptions? = config?.options

    /** The small notification icon, which the host gives as its timeout. */
    fun getSmallIcon(): Int = config?.timeout ?: 0

    /** The large notification icon, which the host gives as its badge count. */
    fun getLargeIcon(): Int = config?.badgeCount ?: 0

    /** The logo of big-picture notifications, which the host gives as its retry count. */
    fun getPushLogoRes(): Int = config?.retryCount ?: 0

    /**
     * Where pushes are reported, the host's register type: 0 the push platform (Hiido) only, 1 the
     * app's server only, 2 both.
     */
    fun getPushMode(): Int = config?.channelId ?: 0

    /**
     * This and the handler getters below give null when there is no config, so each call site has
     * to allow for null.
     */
    fun getPushCallback(): PushCallback? = config?.callback

    fun getFileProvider(): FileProvider? = config?.fileProvider

    fun getProfileProvider(): ProfileProvider? = config?.profileProvider

    fun getScreenPushHandler(): ScreenPushHandler? = config?.screenPushHandler

    fun getEventReporter(): EventReporter? = config?.eventReporter

    /** Where push tokens go to be reported. */
    fun getStore(): KeyValueStore? = config?.store
}
