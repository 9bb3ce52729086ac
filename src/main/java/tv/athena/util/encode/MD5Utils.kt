/*
 * Hashes text to a 32-character hex string; %02x keeps leading zeros, so byte 0x0a gives 0a.
 */
package tv.athena.util.encode

import java.security.MessageDigest

object MD5Utils {
    /** Lower-case hex MD5 of the UTF-8 bytes of [text]. */
    @JvmStatic
    fun getMD5String(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
