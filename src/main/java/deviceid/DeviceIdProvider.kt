/*
 * Returns the system Android id when one is present. Otherwise the first call makes a random UUID
 * and stores it in private preferences, and later calls read it back.
 */
package deviceid

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * The device id: the Android id, or, where the system has none, a random id kept in the app's
 * preferences.
 */
object DeviceIdProvider {
    private const val PREF_NAME = "device_id"
    private const val KEY_ID = "id"

    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) {
            return androidId
        }
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // apply writes in the background, but the preferences' in-memory copy already returns the
        // new id to the next call.
        return prefs.getString(KEY_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_ID, it).apply()
        }
    }
}
