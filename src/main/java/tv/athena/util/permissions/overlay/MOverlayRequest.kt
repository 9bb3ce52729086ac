/*
 * Answers testOverlay by requiring both the dialog probe and the SYSTEM_ALERT_WINDOW app-op,
 * checked for this process's uid and the activity's package.
 */
package tv.athena.util.permissions.overlay

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process
import androidx.fragment.app.FragmentActivity

class MOverlayRequest(private val fragmentActivity: FragmentActivity) :
    BaseOverlayRequest(fragmentActivity) {

    private fun canDrawOverlays(): Boolean {
        // Below API 23 the app-op is not checked and counts as allowed.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else {
            val manager = appOpsManager
            // checkOpNoThrow reports errors as a mode instead of throwing, so any result besides
            // MODE_ALLOWED, such as MODE_DEFAULT, gives false.
            manager.checkOpNoThrow(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                Process.myUid(),
                fragmentActivity.packageName
            ) == AppOpsManager.MODE_ALLOWED
        }
    }

    /**
     * Fetched anew on every access rather than stored.
     */
    @get:TargetApi(Build.VERSION_CODES.KITKAT)
    private val appOpsManager: AppOpsManager
        get() = fragmentActivity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

    override fun testOverlay(): Boolean {
        // Both must pass; && means the app-op is read only when the dialog probe succeeded.
        return tryDisplayDialog(fragmentActivity) && canDrawOverlays()
    }
}
