/*
 * Passes the picture to ShareHelper.sharePicture for one fixed package. A null activity returns
 * true, the failure value.
 */
package app.media

import android.app.Activity

/**
 * Shares a picture to Facebook; returns whether sharing failed.
 */
object FacebookShareHelper {
    fun shareImage(activity: Activity?, imagePath: String): Boolean =
        activity?.let { ShareHelper.sharePicture(it, imagePath, "com.facebook.katana") } ?: true
}
