/*
 * Starts permission requests and settings pages from a fragment, then sends each result to the
 * listener saved under its request code. Each request takes a new code from a counter shared by
 * every instance and saves its listener in a sparse array. When the matching result callback
 * arrives, it looks up the entry, calls it only if its type fits that callback, and then removes
 * it. The fragment is retained across configuration changes, so pending listeners stay in place.
 */
package tv.athena.util.permissions.helper

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.SparseArray

import androidx.fragment.app.Fragment

import tv.athena.util.permissions.overlay.setting.OverlaySettingPageFactory
import tv.athena.util.permissions.request.IPermissionRequestListener
import tv.athena.util.permissions.setting.IRequestSettingCallback
import tv.athena.util.permissions.setting.ISettingPage
import tv.athena.util.permissions.setting.SettingPage

/**
 * 请求权限的 Fragment stub
  * PermissionFragment class
 */
internal class PermissionsFragment : Fragment() {

    /**
     * Maps request code to a pending listener, either IPermissionRequestListener or
     * IRequestSettingCallback; each result callback checks the type before calling it.
     */
    private var requestList: SparseArray<Any?> = SparseArray()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val target = requestList[requestCode]
        if (target is IRequestSettingCallback) {
            target.onFromSettingReturn()
        }
        // Removing after dispatch means each code is delivered at most once; an unknown code gives
        // null, fails the type check, and the removal does nothing.
        requestList.remove(requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val target = requestList[requestCode]
        if (target is IPermissionRequestListener) {
            target.onRequestPermissionsResult(permissions, grantResults)
        }
        requestList.remove(requestCode)
    }

    fun requestOverlayPermission(
        context: Context,
        settingListener: IRequestSettingCallback
    ) {
        val settingpage: ISettingPage = OverlaySettingPageFactory.createOverlaySettingPage(this)

        val requsetCode = getRequsetCode()
        // If the page fails to start, no listener is saved, so no callback will follow.
        if (settingpage.start(requsetCode)) {
            requestList.append(requsetCode, settingListener)
        }
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    fun requestPermissions(permissions: Array<out String>, permissionRequestListener: IPermissionRequestListener) {
        val requsetCode = getRequsetCode()
        requestPermissions(permissions, requsetCode)
        requestList.append(requsetCode, permissionRequestListener)
    }

    fun requestSettingPage(context: Context, settingListener: IRequestSettingCallback) {
        val settingpage: SettingPage = SettingPage(this)

        val requsetCode = getRequsetCode()
        if (settingpage.start(requsetCode)) {
            requestList.append(requsetCode, settingListener)
        }
    }

    companion object {
        /**
         * Starts at 128 and goes up by one on every call, so codes stay distinct across all
         * instances.
         */
        private var requestCode = 128

        fun getRequsetCode(): Int {
            return requestCode++
        }
    }
}
