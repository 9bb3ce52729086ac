/*
 * Opens a settings screen where the overlay permission can be changed. It launches from the
 * fragment with startActivityForResult, so the result comes back to that fragment under the
 * caller's request code. start() tries candidate screens in order and stops at the first that
 * launches without throwing. On MEIZU devices it tries the vendor security screen first, then the
 * system overlay-permission screen for this package, then the app details screen. Each attempt
 * logs and returns false on an exception, so start() returns false only when every candidate
 * failed.
 */
package tv.athena.util.permissions.overlay.setting

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import tv.athena.util.log.ULog
import tv.athena.util.permissions.helper.PhoneManufacturer
import tv.athena.util.permissions.setting.ISettingPage

class MOverlaySettingPage(mFragment: Fragment) : ISettingPage {

    val fragment = mFragment
    /**
     * context is read once with !!, so the fragment must be attached when this page is built, or
     * construction throws.
     */
    val context: Context = mFragment.context!!
    private val TAG = "permissions_MOverlaySettingPage"

    private fun appDetailsSetting(requestCode: Int): Boolean {
        val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.data = Uri.fromParts("package", context.packageName, null)
        // An intent that no installed activity can handle makes startActivityForResult throw,
        // which lands here and lets the next candidate run.
        return try {
            fragment.startActivityForResult(intent, requestCode)
            true
        } catch (e: Exception) {
            ULog.e(
                TAG,
                "appDetailsSetting",
                e
            )
            false
        }
    }

    private fun defaultSetting(requestCode: Int): Boolean {
        val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        return try {
            fragment.startActivityForResult(intent, requestCode)
            true
        } catch (e: Exception) {
            ULog.e(
                TAG,
                "defaultSetting",
                e
            )
            false
        }
    }

    private fun meiZuSetting(requestCode: Int): Boolean {
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        intent.putExtra("packageName", context.packageName)
        intent.component =
            ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity")
        return try {
            fragment.startActivityForResult(intent, requestCode)
            true
        } catch (e: Exception) {
            ULog.e(
                TAG,
                "meiZuSetitng",
                e
            )
            false
        }
    }

    override fun start(requestCode: Int): Boolean {
        // The || chain short-circuits: for example, on a device without the vendor screen,
        // meiZuSetting fails and defaultSetting is tried, and appDetailsSetting runs only if that
        // fails too.
        return if (PhoneManufacturer.MANUFACTURER.contains(PhoneManufacturer.MEIZU))
            meiZuSetting(requestCode) || defaultSetting(requestCode) || appDetailsSetting(requestCode)
        else
            defaultSetting(requestCode) || appDetailsSetting(requestCode)
    }
}
