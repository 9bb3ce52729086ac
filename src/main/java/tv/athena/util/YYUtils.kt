/*
 * Gathers the library's helper singletons behind one entry point, so callers reach each helper
 * through YYUtils instead of importing it. Every helper appears twice: a @JvmStatic function that
 * Java can call as a static method, and a read-only property for Kotlin, both returning the same
 * object. Nothing is cached here, so each call reads the helper afresh.
 */
package tv.athena.util

import tv.athena.util.diskcache.DiskCacheUtils
import tv.athena.util.image.YYImageUtils
import tv.athena.util.pref.CommonPref
import tv.athena.util.toast.ToastUtil
import tv.athena.util.valid.BlankUtil

object YYUtils {

    @JvmStatic
    fun appMetaDataUtil() = AppMetaDataUtil

    val appMetaDataUtil: AppMetaDataUtil
        get() = AppMetaDataUtil

    @JvmStatic
    fun blankUtil() = BlankUtil

    val blankUtil: BlankUtil
        get() = BlankUtil

    /**
     * CommonPref is looked up through instance() on every call, and the !! throws
     * NullPointerException whenever instance() returns null.
     */
    @JvmStatic
    fun commonPref() = CommonPref.instance()!!

    /**
     * Uses the same lookup as commonPref(), so it fails the same way when instance() yields null.
     */
    val commonPref: CommonPref
        get() = CommonPref.instance()!!

    @JvmStatic
    fun commonUtils() = CommonUtils

    val commonUtils: CommonUtils
        get() = CommonUtils

    @JvmStatic
    fun deviceUtils() = DeviceUtils

    val deviceUtils: DeviceUtils
        get() = DeviceUtils

    @JvmStatic
    fun dimensUtils() = DimensUtils

    val dimensUtils: DimensUtils
        get() = DimensUtils

    @JvmStatic
    fun diskCacheUtils() = DiskCacheUtils

    val diskCacheUtils: DiskCacheUtils
        get() = DiskCacheUtils

    @JvmStatic
    fun imeUtil() = ImeUtil

    val imeUtil: ImeUtil
        get() = ImeUtil

    @JvmStatic
    fun permissionUtils() = PermissionUtils

    val permissionUtils: PermissionUtils
        get() = PermissionUtils

    @JvmStatic
    fun resolutionUtils() = ResolutionUtils

    val resolutionUtils: ResolutionUtils
        get() = ResolutionUtils

    @JvmStatic
    fun timeUtils() = TimeUtils

    val timeUtils: TimeUtils
        get() = TimeUtils

    @JvmStatic
    fun toastUtil() = ToastUtil

    val toastUtil: ToastUtil
        get() = ToastUtil

    @JvmStatic
    fun versionUtil() = VersionUtil

    val versionUtil: VersionUtil
        get() = VersionUtil

    @JvmStatic
    fun yyImageUtils() = YYImageUtils

    val yyImageUtils: YYImageUtils
        get() = YYImageUtils

}
