/*
 * Holds pending permission requests keyed by request code and, on dispatch, rechecks each
 * requested permission with PermissionChecker instead of using result arrays, then runs one of the
 * request's callbacks.
 */
package com.ui

import android.content.Context
import android.content.pm.PackageManager
import android.util.SparseArray
import androidx.core.content.PermissionChecker

/**
 * 功能描述: 权限请求辅助类
 */
class PermissionDelegate {

    private val permissionMap by lazy { SparseArray<PermissionRequest>(3) }

    fun dispatchResult(context: Context, requestCode: Int) {
        val request = permissionMap[requestCode] ?: return
        // Removed before any callback runs, so a second result with the same code finds nothing
        // and returns early.
        permissionMap.remove(requestCode)
        val grantedPermissions =
            request.permissions.filter {
                PermissionChecker.checkSelfPermission(
                    context, it
                ) == PackageManager.PERMISSION_GRANTED
            }.toTypedArray()
        // filter keeps the order, so the arrays match only when all are granted; two requested
        // with one granted runs the denied callback.
        if (request.permissions.contentEquals(grantedPermissions)) {
            request.grantedCallback?.run()
        } else {
            request.deniedCallback?.run()
        }
    }

    private inner class PermissionRequest {
        lateinit var permissions: Array<out String>
        var grantedCallback: Runnable? = null
        var deniedCallback: Runnable? = null
    }

    companion object
}
