/*
 * Contract for offering an activity result to registered callbacks, with a factory that returns
 * the list-based implementation and hides it from callers.
 */
package tv.athena.core.interceptor

import android.content.Intent

interface ActivityResultInterceptor {
    object Factory {
        @JvmStatic
        fun create(): ActivityResultInterceptor {
            return ActivityResultInterceptorImpl()
        }
    }
    /**
     * 注册 回调
     */
    fun registerActivityResultInterceptor(callback: ActivityResultCallback)
    /**
     * 回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    /**
     * Activity 销毁
     */
    fun onDestroy()
}
