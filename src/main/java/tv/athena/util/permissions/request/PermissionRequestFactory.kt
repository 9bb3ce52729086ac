/*
 * Returns the runtime MPermissionRequest on API 23 (M) and later and the check-only
 * LPermissionRequest on earlier releases, both for the same permission array.
 */
package tv.athena.util.permissions.request

import android.os.Build
import androidx.fragment.app.FragmentActivity

object PermissionRequestFactory {
    fun createRequestFactory(
        activity: FragmentActivity,
        mPermissions: Array<String>
    ): IPermissionRequest<List<String>> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) MPermissionRequest(
            activity,
            mPermissions
        ) else LPermissionRequest(
            activity, mPermissions
        )
    }
}
