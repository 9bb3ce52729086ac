/*
 * Reads build metadata from the app's package, returning a fallback value instead of throwing.
 */
package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

object AppMetaDataUtil {
    // 获取渠道
    @JvmStatic
    fun getChannelID(applicationContext: Context?): String {
        var channelId: String? = null
        try {
            // release 非debug环境下，使用PackerNg读取渠道信息
            if (applicationContext != null && !RuntimeInfo.sIsDebuggable) {
                channelId = PackerNg.getMarket(applicationContext)
            }
        } catch (e: Exception) {
            Log.e("", e.toString())
        }
        // A debug build, a null context, a null result or an exception all yield "official".
        return channelId ?: "official"
    }

    @JvmStatic
    fun getSvnBuildVersion(applicationContext: Context?): Int{
        if (applicationContext != null) {
            try {
                val packageName = applicationContext.packageName
                // Bundle.getInt returns 0 for a missing key. A null metaData bundle or an unknown
                // package throws and is caught, which also gives 0.
                return applicationContext.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getInt("SvnBuildVersion")
            } catch (e: Exception) {
                Log.e("", e.toString())
            }
        }
        return 0
    }

}
