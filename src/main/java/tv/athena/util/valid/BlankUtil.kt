/*
 * Exposes Kotlin's isNullOrBlank as a method on a singleton object.
 */
package tv.athena.util.valid

object BlankUtil {
    /** True for null, empty or only whitespace. */
    fun isBlank(str: String?): Boolean = str.isNullOrBlank()
}
