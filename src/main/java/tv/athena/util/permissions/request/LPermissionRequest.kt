/*
 * Check-only request: start() never asks the user for anything. When no permission is denied it
 * reports granted with the full list; otherwise it reports denied with just the denied ones.
 */
package tv.athena.util.permissions.request

import android.content.Context
import tv.athena.util.permissions.helper.PermissionHelper

class LPermissionRequest(private val context: Context, val mPermissions: Array<String>) :
    BasePermissionRequest<List<String>>() {

    override fun start() {
        val deniedPermissions =
            PermissionHelper.getDeniedPermissions(context, *mPermissions)
        if (deniedPermissions.isEmpty()) {
            val list = mPermissions.toList()
            // Report denied if the granted callback fails
            try {
                mGranted?.onAction(list)
            } catch (e: Exception) {
                mDenied?.onAction(list)
            }
        } else {
            mDenied?.onAction(deniedPermissions)
        }
    }
}
