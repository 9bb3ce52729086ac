/*
 * Holds the granted, denied and rationale callbacks used by each request type. Every setter stores
 * one callback and returns this, so calls chain before start(). Setting a callback again replaces
 * the earlier one.
 */
package tv.athena.util.permissions.request

import tv.athena.util.permissions.helper.Action
import tv.athena.util.permissions.helper.IRationale

abstract class BasePermissionRequest<T> : IPermissionRequest<T> {
    var mGranted: Action<T>? = null
    var mDenied: Action<T>? = null
    var mRationale: IRationale<T>? = null
    override fun onDenied(denied: Action<T>): IPermissionRequest<T> {
        mDenied = denied
        return this
    }

    override fun onGranted(granted: Action<T>): IPermissionRequest<T> {
        mGranted = granted
        return this
    }

    override fun rationale(rationale: IRationale<T>): IPermissionRequest<T> {
        mRationale = rationale
        return this
    }

    val rationale: IRationale<T>
        get() {
            if (mRationale == null) {
                mRationale = DefaultRationale()
            }
            return mRationale!!
        }
}
