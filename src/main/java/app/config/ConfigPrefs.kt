/*
 * Stores the last fetch timestamp in the private "config" preferences file. Call init first: until
 * then reads return 0 and writes are silently dropped.
 */
package app.config

import android.content.Context
import android.content.SharedPreferences

object ConfigPrefs {
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE)
        }
    }

    fun getLastFetchTime(): Long {
        return prefs?.getLong("last_fetch_time", 0L) ?: 0L
    }

    fun setLastFetchTime(timestamp: Long) {
        prefs?.edit()?.putLong("last_fetch_time", timestamp)?.apply()
    }
}
