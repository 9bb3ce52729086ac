/*
 * Hides and shows the soft keyboard through the system InputMethodManager. The show overloads and
 * the Activity hide overload fall back to the currently focused view and do nothing when there is
 * none. showIMEDelay runs the forced show on the UI dispatcher after a delay.
 */
package tv.athena.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

object ImeUtil {
    /**
     * 隐藏键盘
     * Activity cannot be null
     */
    @JvmStatic
    fun hideIME(activity: Activity) {
        val focusView = activity.currentFocus
        if (focusView != null) {
            hideIME(activity, focusView)
        }
    }

    /**
     * 隐藏键盘
     */
    @JvmStatic
    fun hideIME(context: Context?, view: View?) {
        // A null context or view makes this a no-op.
        if (context != null && view != null) {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /** 显示键盘
     * @param targetView 为 null 时使用当前获得焦点的 View
     */
    @JvmStatic
    fun showIME(activity: Activity, targetView: View?) {
        // Returns without action if both the given view and the current focus are null.
        val target = targetView ?: activity.currentFocus ?: return
        val inputMgr = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This overload always uses SHOW_FORCED; the next overload lets the caller pass the flag.
        inputMgr.showSoftInput(target, InputMethodManager.SHOW_FORCED)
    }

    /** 显示键盘
     * @param targetView 为 null 时使用当前获得焦点的 View
     */
    @JvmStatic
    fun showIME(activity: Activity, targetView: View?, flag: Int) {
        val target = targetView ?: activity.currentFocus ?: return
        val inputMgr = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMgr.showSoftInput(target, flag)
    }

    /**
     * 延迟显示键盘
     */
    @JvmStatic
    fun showIMEDelay(activity: Activity, view: View, delay: Long) {
        // The show runs as a task on the UI context after the delay; view is non-null, so the
        // focus fallback never applies.
        heavy { showIME(activity, view) }
            .runOn(CoroutinesTask.UI)
            .runDelay(delay)
    }

}
