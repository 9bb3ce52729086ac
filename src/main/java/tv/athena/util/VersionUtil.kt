/*
 * Each call asks the package manager afresh; nothing is cached.
 */
package tv.athena.util

import android.content.Context

/**
 * The app's version name, as the package manager gives it.
 */
object VersionUtil {
    /**
     * A null versionName yields an empty string.
     */
    @JvmStatic
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    @JvmStatic
    fun getLocalVer(context: Context): Ver = Ver(getAppVersionName(context))

    /**
     * For example, x-SNAPSHOT gives x; a name without that suffix is returned unchanged.
     */
    class Ver(private val versionName: String) {
        /** The version name without a "-SNAPSHOT" suffix. */
        fun getVersionNameWithoutSnapshot(): String = versionName.removeSuffix("-SNAPSHOT")
    }
}
