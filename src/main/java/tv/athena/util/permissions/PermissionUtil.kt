/*
 * Gives one entry point for runtime permission work. The query methods pass their vararg arrays
 * straight on to PermissionHelper, and the request methods build request objects for a
 * FragmentActivity from the overlay, permission and setting factories. None of its methods keeps
 * state of its own.
 */
package tv.athena.util.permissions

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context

import androidx.fragment.app.FragmentActivity

import tv.athena.util.permissions.helper.PermissionHelper
import tv.athena.util.permissions.overlay.OverlayRequestFactory
import tv.athena.util.permissions.request.IPermissionRequest
import tv.athena.util.permissions.request.PermissionRequestFactory
import tv.athena.util.permissions.setting.ISettingRequest
import tv.athena.util.permissions.setting.SettingRequest

/**
 * permission util.
 */
object PermissionUtil {

    /**
     * 是否权限请求被拒绝并且不提示授权了
     *
     * @param deniedPermissions 权限集合
     * @return [List<String>] 不提示授权的
     */
    @TargetApi(23)
    fun getAlwaysDeniedPermissions(activity: Activity, vararg deniedPermissions: String): List<String> {
        // The spread operator re-expands the vararg array, so the helper receives the same strings
        // instead of one nested array.
        return PermissionHelper.getAlwaysDeniedPermissions(activity, *deniedPermissions)
    }

    /**
     * 是否权限请求被拒绝
     *
     * @param permissions 权限集合
     * @return [List<String>] 被拒绝的权限
     */
    fun getDeniedPermissions(context: Context, vararg permissions: String): List<String> {
        // Takes a Context rather than an Activity, unlike the other queries.
        return PermissionHelper.getDeniedPermissions(context, *permissions)
    }

    /**
     * 提示权限请求为什么要迷粉集合
     *
     * @param permissions 权限
     * @return 提示权限请求为什么要迷粉集合
     */
    @TargetApi(23)
    fun getRationalePermissions(activity: Activity, vararg permissions: String): List<String> {
        return PermissionHelper.getRationalePermissions(activity, *permissions)
    }

    /**
     * 是否请求某可拒绝并且不提示的权限
     *
     * @param deniedPermissions 权限
     * @return [Boolean] 当前权限被拒绝并且不提示授权了
     */
    @TargetApi(23)
    fun hasAlwaysDeniedPermission(activity: Activity, vararg deniedPermissions: String): Boolean {
        return PermissionHelper.hasAlwaysDeniedPermission(activity, *deniedPermissions)
    }

    /**
     * 去申请悬浮窗权限的请求
     */
    fun requestOverlayPermission(fragmentActivity:FragmentActivity):IPermissionRequest<Unit>{
        // The request is typed with Unit, so its result carries no permission list, unlike
        // requestPermissions.
        return OverlayRequestFactory.createOverlayRequest(fragmentActivity)
    }
    /**
     * 权限请求
     */
    fun requestPermissions(fragmentActivity: FragmentActivity,vararg permissions:String):IPermissionRequest<List<String>>{
        // Passes the vararg as an Array<out String> without spreading, so the factory receives the
        // array itself.
        return PermissionRequestFactory.createRequestFactory(fragmentActivity,permissions)
    }

    /**
     * 去设置页面的请求，获取对应的权限
     */
    fun requestSettingPage(fragmentActivity:FragmentActivity): ISettingRequest {
        // Builds a new SettingRequest on every call; nothing is cached between calls.
        return SettingRequest(fragmentActivity)
    }

}
