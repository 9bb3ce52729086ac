/*
 * Picks the overlay request by platform level: MOverlayRequest on API 23 (M) and later,
 * LOverlayRequest on earlier releases.
 */
package tv.athena.util.permissions.overlay

import android.os.Build
import androidx.fragment.app.FragmentActivity
import tv.athena.util.permissions.request.IPermissionRequest

object OverlayRequestFactory {
    fun createOverlayRequest(activity: FragmentActivity): IPermissionRequest<Unit> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) MOverlayRequest(activity) else LOverlayRequest(
            activity
        )
    }
}
