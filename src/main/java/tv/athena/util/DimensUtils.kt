package tv.athena.util

import android.content.Context

object DimensUtils {
    /**
     * Density is read once, from the application context, when the object is first used. The
     * methods that take a Context read it again on each call.
     */
    val DENSITY: Float = RuntimeInfo.sAppContext.getResources().getDisplayMetrics().density

    // ----------------------  DP SP 转换 ---------------------

    /**
     * Convert dp value to pixels
     *
     * @param context
     * @param dpValue dp value
     * @return pixels
     */
    @JvmStatic
    fun dip2pixel(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to nearest for non-negative values. For example,
        // 10dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun dp2fpx(dpValue: Float): Float {
        // Not rounded, for callers that need fractional pixels.
        return dpValue * DENSITY
    }

    @JvmStatic
    fun dp2ipx(dpValue: Float): Int {
        return (dpValue * DENSITY + 0.5f).toInt()
    }

    /**
     * 根据屏幕密度获取状态栏高度，单位为px
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform dimen by name and returns 0 when that resource is absent.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    /**
     * 像素转dp
     *
     * @param context
     * @param pxValue
     * @return 返回dp值
     */
    @JvmStatic
    fun pixel2dip(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * 像素转sp
     *
     * @param context
     * @param pxValue
     * @return sp值
     */
    @JvmStatic
    fun pixel2sp(context: Context, pxValue: Float): Int {
        // scaledDensity includes the user's font size setting, so sp results can differ from dp
        // results on the same screen.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt()
    }

    /**
     * sp转像素
     *
     * @param spValue
     * @return 像素值
     */
    @JvmStatic
    fun sp2pixel(context: Context, spValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }
}
