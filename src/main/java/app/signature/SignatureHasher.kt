/*
 * Produces a colon-joined list of Base64-encoded SHA-1 digests of the app's own signing
 * certificates. It returns an empty string when the package or the algorithm cannot be found.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureHasher {
    @JvmStatic
    fun getSignatureSha1(ctx: Context): String {
        try {
            val signatures = ctx.packageManager.getPackageInfo(
                ctx.packageName,
                PackageManager.GET_SIGNATURES,
            ).signatures

            val buff = StringBuilder()
            val sha1 = MessageDigest.getInstance("SHA1")
            for (signature in signatures.orEmpty()) {
                // Calling digest() resets the MessageDigest, so each signature is hashed on its
                // own.
                sha1.update(signature.toByteArray())
                // Base64.DEFAULT ends each encoding with a newline, which therefore appears before
                // each colon.
                buff.append(Base64.encodeToString(sha1.digest(), Base64.DEFAULT)).append(":")
            }

            if (buff.isNotEmpty()) {
                // This removes the trailing colon. With no signatures the result stays empty.
                buff.setLength(buff.length - 1)
            }

            return buff.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        } catch (e: NoSuchAlgorithmException) {
            return ""
        }
    }
}
