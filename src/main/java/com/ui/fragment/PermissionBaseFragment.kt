/*
 * Forwards each permission result to a lazily created PermissionDelegate with the host activity as
 * context; while the fragment has no activity, the result is dropped.
 */
package com.ui.fragment

import com.ui.PermissionDelegate

abstract class PermissionBaseFragment: BaseFragment() {
    private val permissionDelegate by lazy {
        PermissionDelegate()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        activity?.let { permissionDelegate.dispatchResult(it, requestCode) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
