/*
 * Runtime permission request for API 23 (M) and later. start() records which requested permissions
 * are still denied and reports granted at once if there are none. Otherwise it asks the rationale
 * to prompt when some permission needs explanation, using the default rationale if none was set;
 * if none needs one, it calls execute() directly. execute() sends the denied subset to the shared
 * permissions fragment with this as listener, and the result is dispatched 100 ms later. start()
 * must run before execute() or cancel(), because both dereference mDeniedPermissions with !!.
 */
package tv.athena.util.permissions.request

import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import tv.athena.util.permissions.helper.PermissionHelper

class MPermissionRequest constructor(
    private val fragmentActivity: FragmentActivity,
    private val mPermissions: Array<String>
) :
    BasePermissionRequest<List<String>>(),
    IRequestExecutor,
    IPermissionRequestListener {
    private var mDeniedPermissions: Array<String>? = null

    override fun start() {
        val deniedPermissions =
            PermissionHelper.getDeniedPermissions(fragmentActivity, *mPermissions)
        mDeniedPermissions = deniedPermissions.toTypedArray()
        if (mDeniedPermissions!!.isNotEmpty()) {
            val rationalePermissions =
                PermissionHelper.getRationalePermissions(fragmentActivity, *mDeniedPermissions!!)
            if (!rationalePermissions.isEmpty())
                rationale.showRationale(fragmentActivity, rationalePermissions, this)
            else
                execute()
        } else {
            mGranted?.onAction(mPermissions.toList())
        }
    }

    /**
     * Example: permissions [A, B] with results [GRANTED, DENIED] reports denied [B]. With no
     * denials it reports granted with the list passed back here, which is the subset sent by
     * execute() and not all of mPermissions.
     */
    private fun dispatchResult(permissions: Array<String>, grantResults: IntArray) {
        val list = ArrayList<String>()
        val length = grantResults.size
        for (i in 0 until length) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                list.add(permissions[i])
            }
        }
        if (list.isEmpty()) {
            mGranted?.onAction(permissions.toList())
        } else {
            mDenied?.onAction(list)
        }
    }

    override fun cancel() {
        // Cancelling reports only the permissions still denied at start(), not the full request.
        mDenied?.onAction(mDeniedPermissions!!.toList())
    }

    override fun execute() {
        val fragment =
            PermissionHelper.getPermissionsFragment(fragmentActivity.supportFragmentManager)
        fragment.requestPermissions(mDeniedPermissions!!, this)
    }

    override fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
        PermissionHelper.MAIN_HANDLER.postDelayed(
            { dispatchResult(permissions, grantResults) },
            100
        )
    }
}
