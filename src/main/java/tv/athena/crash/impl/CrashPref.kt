/*
 * Stores a list of crash timestamps as one comma-separated string in a private SharedPreferences
 * file named by TAG, and reads it back as a mutable list of longs.
 */
package tv.athena.crash.impl

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import tv.athena.util.RuntimeInfo

const val CRASH_TIMESTAMPS = "crash_time_info"
const val TAG = "CrashPref"

internal object CrashPref {

    private var sp: SharedPreferences? = null;

    private fun getPref(): SharedPreferences {
        // Opened lazily on first use; if the app context is still null, the !! below throws.
        if (sp == null) {
            sp = RuntimeInfo.sAppContext?.getSharedPreferences(TAG, Context.MODE_PRIVATE)
        }
        return sp!!
    }

    fun getCrashTimeStamps(): MutableList<Long> {
        var times: Array<String>? = null
        with(getPref()) {
            val str = getString(CRASH_TIMESTAMPS, "")

            // A missing or empty string leaves times null, so the result is an empty list.
            if (!TextUtils.isEmpty(str)) {
                // trailing empty parts are dropped, like Java's String.split
                times = str!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
        }

        val list = arrayListOf<Long>()
        times?.forEach {
            // Each piece must parse as a long or toLong throws; for example, "100,200" becomes
            // [100, 200].
            list.add(it.toLong())
        }
        return list
    }

    fun putCrashTimeStamps(list: List<Long>) {
        val builder = StringBuilder()
        for (l in list) {
            if (builder.isNotEmpty()) {
                builder.append(",")
            }
            builder.append(l)
        }
        // An empty list stores an empty string, which reads back as an empty list; apply writes
        // asynchronously.
        getPref().edit().putString(CRASH_TIMESTAMPS, builder.toString()).apply()
    }

}
