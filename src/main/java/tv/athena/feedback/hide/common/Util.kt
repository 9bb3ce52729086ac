/*
 * Reads the country code of the app's current locale and logs it. On Android N and later it uses
 * the first entry of the configuration's locale list, and before that the single legacy locale.
 * Any exception is logged as a warning and yields an empty string.
 */
package tv.athena.feedback.hide.common

import android.os.Build
import java.util.Locale
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

object Util {

    fun getSysCountry(): String {
        try {
            val locale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val configuration =
                    RuntimeInfo.sAppContext.getResources().getConfiguration()
                configuration!!.locales[0]
            } else {
                RuntimeInfo.sAppContext.getResources().getConfiguration()!!
                    .locale
            }
            //locale不为空的情况下
            val country = locale!!.country
            KLog.i("FeedbackData.Builder", "country=" + country)
            return country
        } catch (e: java.lang.Exception) {
            KLog.w("FeedbackData.Builder", e.message ?: "")
        }
        // Reached only after an exception was caught above.
        return ""
    }
}
