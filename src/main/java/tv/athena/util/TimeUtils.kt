/*
 * Gives a new Locale.US SimpleDateFormat per call, plus a TimeUnit.MINUTES alias for Java callers.
 */
package tv.athena.util

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeUtils {
    @JvmField
    val MINUTES: TimeUnit = TimeUnit.MINUTES

    @JvmStatic
    fun getSimpleDateFormat(pattern: String): SimpleDateFormat = SimpleDateFormat(pattern, Locale.US)
}
