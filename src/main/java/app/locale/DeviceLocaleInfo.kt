/*
 * Reports the default locale's language and default time zone ID, read again on every property
 * access.
 */
package app.locale

import java.util.Locale
import java.util.TimeZone

class DeviceLocaleInfo : LocaleInfo {

    override val language: String
        get() {
            val locale = Locale.getDefault()
            return locale.language
        }

    override val timeZoneId: String
        get() {
            return TimeZone.getDefault().id
        }
}
