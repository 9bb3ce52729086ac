/*
 * Persists the push user's state in the common preferences through SharedPrefUtils, so values
 * survive restarts, and reads give null or false while no context is set. Each channel's token
 * lives under push_token_ plus its type. The reported channels form one comma-joined string, and
 * clearToken also drops its channel from that set. init only stores the Application for later
 * reads.
 */
package app.push2

import android.app.Application
import com.dralavo.commonutil.util.SharedPrefUtils
import tv.athena.config.manager.AppConfig
import tv.athena.klog.api.KLog

/**
 * The push user's state kept across launches: the bound uid, the city the location service gave,
 * the token of each push platform and whether the current token reached the app's server.
 */
object CityProvider {
    private const val TAG = "CityProvider"
    private const val KEY_CITY = "push_city_name"
    private const val KEY_UID = "push_uid"
    private const val KEY_TOKEN_REPORTED = "push_token_reported"
    private const val KEY_REPORTED_CHANNELS = "push_reported_channels"
    private const val KEY_TOKEN_PREFIX = "push_token_"

    var application: Application? = null
        private set

    fun init(application: Application) {
        this.application = application
    }

    fun setLocation(cityName: String) {
        SharedPrefUtils.putString(KEY_CITY, cityName)
    }

    fun getCityName(): String? = SharedPrefUtils.getString(KEY_CITY, null)

    fun setUid(uid: String) {
        SharedPrefUtils.putString(KEY_UID, uid)
    }

    /**
     * An empty stored uid reads as null, as if none were set.
     */
    fun getUid(): String? = SharedPrefUtils.getString(KEY_UID, null)?.takeIf { it.isNotEmpty() }

    /** Whether the push platform's extra reporting is on, as the remote config says. */
    fun isExtReportEnabled(): Boolean = AppConfig.getBoolean("push_ext_report", false)

    fun isTokenReported(): Boolean = SharedPrefUtils.getBoolean(KEY_TOKEN_REPORTED, false)

    fun setTokenReported(reported: Boolean) {
        SharedPrefUtils.putBoolean(KEY_TOKEN_REPORTED, reported)
    }

    /** Marks the token of a channel as reported. */
    fun addReportedChannel(channelType: String) {
        // Adding to a set keeps each channel once: stored "a,b" plus "b" is written back as "a,b".
        val channels = reportedChannels() + channelType
        SharedPrefUtils.putString(KEY_REPORTED_CHANNELS, channels.joinToString(","))
    }

    fun clearReportedChannel(channelType: String) {
        val channels = reportedChannels() - channelType
        SharedPrefUtils.putString(KEY_REPORTED_CHANNELS, channels.joinToString(","))
    }

    /**
     * A missing value reads as "", which splits into one empty piece; the filter drops it, giving
     * an empty set.
     */
    fun reportedChannels(): Set<String> =
        SharedPrefUtils.getString(KEY_REPORTED_CHANNELS, "").split(",").filter { it.isNotEmpty() }.toSet()

    fun saveToken(channelType: String, token: String) {
        SharedPrefUtils.putString(KEY_TOKEN_PREFIX + channelType, token)
    }

    fun getToken(channelType: String): String? =
        SharedPrefUtils.getString(KEY_TOKEN_PREFIX + channelType, null)?.takeIf { it.isNotEmpty() }

    fun clearToken(channelType: String) {
        // Writes an empty token instead of removing the key; getToken reads empty as absent.
        SharedPrefUtils.putString(KEY_TOKEN_PREFIX + channelType, "")
        clearReportedChannel(channelType)
    }

    fun logToken(channelType: String?, token: String) {
        KLog.i(TAG, "token channel=$channelType token=$token")
    }
}
