/*
 * Receives push events, each with a message id, raw payload and source: a notification clicked or
 * arrived with a code, a message received with string extras, and a token result with a success
 * flag. isPushIntent classifies an intent.
 */
package app.push;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Source may be null in every event, and isPushIntent must accept a null intent.
 */
public interface PushCallback {
    void onNotificationClicked(long messageId, byte[] payload, String source, Context context, int code);

    void onNotificationArrived(long messageId, byte[] payload, String source, Context context, int code);

    void onPushMessageReceived(long messageId, byte[] payload, String source, Context context, Map<String, String> extras);

    boolean isPushIntent(Intent intent);

    /**
     * The token may be null, so check succeeded and token before use; payload is never null.
     */
    void onTokenReceived(String token, byte[] payload, boolean succeeded, Context context);
}
