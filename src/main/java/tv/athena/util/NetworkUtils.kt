/*
 * Reads connectivity through the deprecated activeNetworkInfo; a missing service or no active
 * network yields false.
 */
package tv.athena.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /** True when the device has an active, connected network. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
