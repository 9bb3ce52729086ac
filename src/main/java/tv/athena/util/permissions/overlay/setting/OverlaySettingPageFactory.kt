/*
 * Chooses the overlay settings page for the permission fragment: MOverlaySettingPage on API 23 (M)
 * and later, LOverlaySettingPage on earlier releases.
 */
package tv.athena.util.permissions.overlay.setting

import android.os.Build
import androidx.fragment.app.Fragment
import tv.athena.util.permissions.setting.ISettingPage

object OverlaySettingPageFactory {
    fun createOverlaySettingPage(permissionFragment: Fragment): ISettingPage {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) MOverlaySettingPage(permissionFragment) else LOverlaySettingPage(
            permissionFragment
        )
    }
}
