package app.push

import android.content.Context
import android.content.Intent

/**
 * Source may be null in every event, and isPushIntent must accept a null intent.
 */
interface PushCallback {
    fun onNotificationClicked(messageId: Long, payload: ByteArray, source: String?, context: Context, code: Int)

    fun onNotificationArrived(messageId: Long, payload: ByteArray, source: String?, context: Context, code: Int)

    fun onPushMessageReceived(messageId: Long, payload: ByteArray, source: String?, context: Context, extras: Map<String, String>)

    fun isPushIntent(intent: Intent?): Boolean

    /**
     * The token may be null, so check succeeded and token before use; payload is never null.
     */
    fun onTokenReceived(token: String?, payload: ByteArray, succeeded: Boolean, context: Context)
}
