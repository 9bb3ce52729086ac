/*
 * Static helpers that read device, locale and app package details from Android's Build constants,
 * resources and PackageManager, and return them mostly as strings. The methods share no state and
 * can be called in any order. Several of them catch exceptions, print the stack trace and return a
 * fallback instead of throwing: null for meta-data and locale, "" for the app name and version
 * name, and "0" for the version code.
 */
package device.info

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import deviceid.DeviceIdProvider
import java.util.Locale

class DeviceInfo {
    companion object {
        fun getPhoneModel(): String {
            return Build.MODEL
        }

        /**
         * Any exception from DeviceIdProvider reaches the caller, because this getter has no
         * try/catch.
         */
        fun getDeviceId(context: Context): String {
            return DeviceIdProvider.getDeviceId(context)
        }

        /**
         * Returns the API level as decimal text; for example, API level 33 becomes "33".
         */
        fun getSysVersionCode(): String {
            return Build.VERSION.SDK_INT.toString()
        }

        fun getFlutterBizVersion(context: Context): String? {
            try {
                // GET_META_DATA is needed, or metaData stays null. If the manifest declares no
                // meta-data, metaData is null anyway and the resulting exception is caught, so the
                // method returns null. A missing "flutter_biz_ver" key also yields null.
                val appInfo: ApplicationInfo = context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
                return appInfo.metaData.getString("flutter_biz_ver")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun getSysCountry(context: Context): String? {
            try {
                val locale: Locale
                // Configuration.locales exists only from API 24 (N). Index 0 is the
                // highest-priority locale. Older releases have only the single locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = context.resources.configuration.locales[0]!!
                } else {
                    locale = context.resources.configuration.locale
                }
                // country is the region code, such as "US". It is "" when the locale has no
                // region, so this method can return an empty string as well as null.
                return locale.country
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * app名称
         */
        fun getAppName(context: Context): String {
            try {
                // 获取Context包管理器
                val packageManager: PackageManager? = context.packageManager
                // 获取当前应用信息类
                val packageInfo: PackageInfo? =
                    packageManager?.getPackageInfo(context.packageName, 0)
                // 通过信息类获取applicationInfo这个类
                val applicationInfo: ApplicationInfo? = packageInfo?.applicationInfo
                // 获取属性值:从mainifest中获取的application的label值,一般应用为"@string/value"，此时需要解析
                val stringId: Int? = applicationInfo?.labelRes
                // labelRes is 0 when the manifest label is a literal string and not a resource.
                // getString(0) then throws, the exception is caught, and the method returns "".
                if (stringId != null) {
                    return context.resources.getString(stringId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         *获取应用程序版本名称信息
         * @param context 上下文
         * @return 当前应用的版本名称
         */
        fun getAppVersionName(context: Context): String {
            val packageManager = context.packageManager
            return try {
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                // versionName is null when the manifest sets none, and that case maps to "".
                packageInfo.versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }
        }

        /**
         *返回当前程序版本号
         */
        fun getAppVersionCode(context: Context): String {
            // The starting value is 0, so any failure below returns "0".
            var versionCode: Long = 0
            // 获取packagemanager的实例
            val packageManager = context.packageManager
            try {
                // getPackageName()是当前应用的包名，0表示不获取额外信息
                val packInfo = packageManager.getPackageInfo(context.packageName, 0)
                // longVersionCode exists only from API 28 (P). It carries versionCodeMajor in its
                // upper 32 bits, so it can differ from the older int versionCode.
                versionCode = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    packInfo.versionCode.toLong()
                } else {
                    packInfo.longVersionCode
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return versionCode.toString()
        }

        fun getSysLanguage(context: Context): String? {
            try {
                val locale: Locale
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // This uses the same locale choice as getSysCountry. language is a lowercase
                    // code such as "en", or "" if the locale has none.
                    locale = context.resources.configuration.locales[0]!!
                } else {
                    locale = context.resources.configuration.locale
                }
                return locale.language
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }
}
