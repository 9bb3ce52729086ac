/*
 * Opens the system chooser for one picture file and lists the send intents for the installed
 * members of packages first, through EXTRA_INITIAL_INTENTS. A null activity, or a path that is not
 * a file, returns without showing anything.
 */
package app.media

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager

/**
 * Shares a picture through the system chooser, listing first those of [packages] that are
 * installed.
 */
object ChooserShareHelper {
    fun share(activity: Activity?, imagePath: String, packages: ArrayList<String>) {
        val context = activity ?: return
        val uri = ShareHelper.pictureUri(context, imagePath) ?: return
        val installed = packages.filter {
            try {
                // An uninstalled package throws NameNotFoundException and is filtered out.
                context.packageManager.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        val chooser = Intent.createChooser(ShareHelper.sendIntent(uri, null), null)
        chooser.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            installed.map { ShareHelper.sendIntent(uri, it) }.toTypedArray()
        )
        context.startActivity(chooser)
    }
}
