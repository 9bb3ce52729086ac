/*
 * Forwards each permission result to a lazily created PermissionDelegate, which rechecks the
 * permissions itself rather than reading the permissions and grantResults arrays.
 */
package com.ui.activity

import com.ui.PermissionDelegate

abstract class PermissionBaseActivity: BaseActivity() {
    private val permissionDelegate by lazy {
        PermissionDelegate()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionDelegate.dispatchResult(this, requestCode)
    }
}
