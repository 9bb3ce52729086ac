package tv.athena.util.permissions.helper

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentManager

import tv.athena.util.permissions.checker.DoubleChecker
import tv.athena.util.permissions.checker.PermissionChecker
import tv.athena.util.permissions.checker.StandardChecker
import tv.athena.util.permissions.checker.StrictChecker

/**
 * 申请权限的入口类
 *
 * @<code>PermissionHelper</code> Permission's entry class
 */
internal object PermissionHelper {

    /** Permissions 的 Fragment tag 标签,通过此 tag 来获取 PermissionsFragment */
    const val PERMISSION_FRAGMENT_TAG = "permission_fragment_tag"

    /** Main Handler, used to post tasks to ui thread. */
    val MAIN_HANDLER: Handler by lazy { Handler(Looper.getMainLooper()) }


    val STANDARD_CHECKER = StandardChecker()

    val STRICT_CHECKER by lazy { StrictChecker() }

    val DOUBLE_CHECKER by lazy { DoubleChecker() }

    /**
     * Returns always denied permission list in the given parameter permission array.
     *
     * 获取涉及到的权限中,有勾选不再提醒的权限列表.否则返回的权限列表为空
     *
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun getAlwaysDeniedPermissions(activity: Activity, vararg deniedPermissions: String): List<String> {
        // Holds only permissions for which no rationale is shown.
        // shouldShowRequestPermissionRationale is false both for "never asked" and for "don't ask
        // again", so pass only permissions already denied.
        val alwaysDeniedPermissions = ArrayList<String>(1)
        deniedPermissions.forEach {
            if (!activity.shouldShowRequestPermissionRationale(it)) {
                alwaysDeniedPermissions.add(it)
            }
        }
        return alwaysDeniedPermissions
    }

    /**
     * Returns the given permissions that are not granted.
     *
     * @param context
     * @param permissions permissions.
     * @return the denied permissions, empty if all permissions are granted.
     */
    fun getDeniedPermissions(context: Context, vararg permissions: String): List<String> {
        // Runtime permissions exist only from M; on older releases the strict checker is used
        // instead of the standard one.
        val permissionChecker:PermissionChecker = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            STANDARD_CHECKER
        } else {
            STRICT_CHECKER
        }
        val deniedPermissions = ArrayList<String>()
        permissions.forEach {
            if (!permissionChecker.hasPermission(context, it)) {
                deniedPermissions.add(it)
            }
        }
        return deniedPermissions
    }

    /**
     * 若某些权限被拒绝过但未勾选不再提醒,则返回被拒绝的权限列表;否则返回的权限列表为空
     *
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun getRationalePermissions(activity: Activity, vararg permissions: String): List<String> {
        val rationalePermissions = ArrayList<String>(1)
        permissions.forEach {
            if (activity.shouldShowRequestPermissionRationale(it)) {
                rationalePermissions.add(it)
            }
        }
        return rationalePermissions
    }

    /**
     * Returns the attached PermissionsFragment, adding a new one if none is found.
     *
     */
    fun getPermissionsFragment(fragmentManager: FragmentManager): PermissionsFragment {
        // A fragment under this tag that is not a PermissionsFragment yields null, and a new one
        // is added under the same tag.
        var stub = fragmentManager.findFragmentByTag(PERMISSION_FRAGMENT_TAG) as? PermissionsFragment
        if (stub == null) {
            stub = PermissionsFragment()
            // commitNow attaches the fragment before it is returned, so the caller can request at
            // once.
            fragmentManager.beginTransaction().add(stub, PERMISSION_FRAGMENT_TAG).commitNow()
        }
        return stub
    }

    /**
     * 是否有权限未申请过或者已勾选不再提醒
     *
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun hasAlwaysDeniedPermission(activity: Activity, vararg deniedPermissions: String): Boolean {
        // Stops at the first permission with no rationale; empty input returns false.
        deniedPermissions.forEach {
            if (!activity.shouldShowRequestPermissionRationale(it)) {
                return true
            }
        }
        return false
    }
}
