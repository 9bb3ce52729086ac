/*
 * Wraps Kotlin's == and isNullOrEmpty: null counts as empty, and two nulls are equal.
 */
package tv.athena.util

/**
 * Null-safe comparisons and emptiness checks.
 */
object FP {
    @JvmStatic
    fun eq(a: String?, b: String?): Boolean = a == b

    @JvmStatic
    fun empty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun empty(map: Map<*, *>?): Boolean = map.isNullOrEmpty()
}
