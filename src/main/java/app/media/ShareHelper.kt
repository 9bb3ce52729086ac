/*
 * Shares a picture file by ACTION_SEND. pictureUri maps the path to a content uri from the app's
 * file provider, sendIntent wraps that uri with read permission and an optional target package,
 * and sharePicture starts the result. The per-app methods only fix the package, and
 * ChooserShareHelper reuses pictureUri and sendIntent for its chooser.
 */
package app.media

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import tv.athena.klog.api.KLog

/**
 * Shares a picture to one app with ACTION_SEND. Each call returns whether sharing failed (no
 * readable picture, or the app's share screen could not be started).
 */
object ShareHelper {
    private const val TAG = "ShareHelper"

    fun shareToSnapchat(context: Context, imagePath: String): Boolean =
        sharePicture(context, imagePath, "com.snapchat.android")

    fun shareToWhatsApp(activity: Activity?, imagePath: String): Boolean =
        activity?.let { sharePicture(it, imagePath, "com.whatsapp") } ?: true

    fun shareToInstagram(context: Context, imagePath: String): Boolean =
        sharePicture(context, imagePath, "com.instagram.android")

    fun shareToMessenger(context: Context, imagePath: String): Boolean =
        sharePicture(context, imagePath, "com.facebook.orca")

    /** A content uri for the picture, through the app's file provider; null if it is no file. */
    fun pictureUri(context: Context, imagePath: String): Uri? {
        val file = File(imagePath)
        if (!file.isFile) {
            return null
        }
        // The authority, package name plus .fileprovider, has to match a provider the app
        // declares, and the file has to lie under one of that provider's configured paths for
        // getUriForFile to map it.
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    }

    /** The ACTION_SEND intent of a picture, for [targetPackage] when it is given. */
    fun sendIntent(uri: Uri, targetPackage: String?): Intent =
        Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            // The read grant lets the receiving app open the content uri.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            targetPackage?.let { setPackage(it) }
        }

    fun sharePicture(context: Context, imagePath: String, targetPackage: String): Boolean {
        val uri = pictureUri(context, imagePath) ?: return true
        val intent = sendIntent(uri, targetPackage)
        if (context !is Activity) {
            // A context that is not an activity can start an activity only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            false
        } catch (e: ActivityNotFoundException) {
            KLog.w(TAG, "share to $targetPackage failed: $e")
            true
        }
    }
}
