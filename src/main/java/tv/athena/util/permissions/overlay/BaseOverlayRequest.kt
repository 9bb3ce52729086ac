/*
 * Runs an overlay ("display over other apps") permission request for a FragmentActivity. start()
 * checks the permission through the subclass's testOverlay() and, when it is missing, hands this
 * object to the rationale as the executor. The rationale then either calls execute(), which asks
 * the shared permissions fragment to request overlay permission with this as the setting callback,
 * or calls cancel(), which reports denial. When settings return, onFromSettingReturn() tests again
 * and fires the granted or denied callback.
 */
package tv.athena.util.permissions.overlay

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import tv.athena.util.R
import tv.athena.util.log.ULog
import tv.athena.util.permissions.helper.PermissionHelper
import tv.athena.util.permissions.request.BasePermissionRequest
import tv.athena.util.permissions.request.IRequestExecutor
import tv.athena.util.permissions.setting.IRequestSettingCallback

abstract class BaseOverlayRequest constructor(private val fragmentActivity: FragmentActivity) :
    BasePermissionRequest<Unit>(),
    IRequestExecutor, IRequestSettingCallback {

    private val TAG = "permissions_BaseOverlayRequest"

    override fun onFromSettingReturn() {
        // The second test runs 100 ms later on the main handler, not inside the return callback.
        PermissionHelper.MAIN_HANDLER.postDelayed({
            if (testOverlay())
                mGranted?.onAction(Unit)
            else
                mDenied?.onAction(Unit)
        }, 100)
    }

    override fun execute() {
        PermissionHelper.getPermissionsFragment(fragmentActivity.supportFragmentManager).requestOverlayPermission(
            fragmentActivity,
            this
        )
    }

    abstract fun testOverlay(): Boolean

    // Probes the overlay permission by trying to show a system-level dialog
    fun tryDisplayDialog(context: Context): Boolean {
        val dialog = Dialog(context, R.style.Permission_Dialog)
        // API 26 and later use TYPE_APPLICATION_OVERLAY; earlier releases use TYPE_SYSTEM_ALERT.
        val type =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        dialog.window!!.setType(type)
        try {
            dialog.show()
        } catch (e: Exception) {
            ULog.e(
                TAG,
                "tryDisplayDialog ",
                e
            )
            return false
        } finally {
            // The finally block runs on both paths, so a dialog that did appear is dismissed
            // before returning and the probe leaves nothing on screen.
            if (dialog.isShowing)
                dialog.dismiss()
        }
        return true
    }

    override fun cancel() {
        mDenied?.onAction(Unit)
    }

    override fun start() {
        if (testOverlay()) {
            mGranted?.onAction(Unit)
        } else {
            // This reads the raw field rather than the rationale getter, so no DefaultRationale is
            // put in; with no rationale set, the line below reports denial instead.
            mRationale?.showRationale(fragmentActivity, Unit, this)
            // 如果没有提示,直接报拒绝
            if (mRationale == null) {
                mDenied?.onAction(Unit)
            }
        }
    }
}
