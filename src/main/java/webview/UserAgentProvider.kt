/*
 * Obtains WebView's default user agent and hands it to a callback. Every failure path, and any API
 * level below 17, delivers null.
 */
package webview

import android.content.Context
import android.os.Build
import android.util.AndroidRuntimeException
import android.util.Log
import android.webkit.WebSettings
import androidx.core.util.Consumer

class UserAgentProvider(private val context: Context) {

    companion object {
        private val TAG = UserAgentProvider::class.java.simpleName
    }

    fun getUserAgent(consumer: Consumer<String?>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                consumer.accept(WebSettings.getDefaultUserAgent(context))
            } catch (e: Exception) {
                // Only AndroidRuntimeException is logged. Any exception still falls through to the
                // null callback.
                if (e is AndroidRuntimeException) {
                    Log.e(TAG, "WebView could be missing here")
                }
                consumer.accept(null)
            }
        } else {
            consumer.accept(null)
        }
    }
}
