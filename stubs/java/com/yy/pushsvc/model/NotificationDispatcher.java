// Stand-in for the YY push SDK (not served): hands notification events on. IM events go out as a
// broadcast of the event's name; the others reach the app's push callback.
package com.yy.pushsvc.model;

import android.content.Context;
import android.content.Intent;
import com.yy.pushsvc.bridge.IPushCallback;
import com.yy.pushsvc.bridge.YYPushCallBackManager;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

public final class NotificationDispatcher {
    private NotificationDispatcher() {
    }

    public static void sendBroadcast(Context context, String event, String channelType, long msgId,
                                     String payload, long pushId, int notificationType) {
        Intent intent = new Intent(event)
                .setPackage(context.getPackageName())
                .putExtra("channelType", channelType)
                .putExtra("msgId", msgId)
                .putExtra("payload", payload)
                .putExtra("pushId", pushId)
                .putExtra("notification_type", notificationType);
        context.sendBroadcast(intent);
    }

    public static void dispatchNotification(Context context, String event, String channelType, JSONObject json,
                                            int notificationType) {
        IPushCallback callback = YYPushCallBackManager.getInstance().pushCallback;
        if (callback == null) {
            return;
        }
        long msgId = json.optLong("msgid");
        byte[] payload = json.optString("payload").getBytes(StandardCharsets.UTF_8);
        if ("NotificationClicked".equals(event)) {
            callback.onNotificationClicked(msgId, payload, channelType, context, notificationType);
        } else if ("NotificationArrived".equals(event)) {
            callback.onNotificationArrived(msgId, payload, channelType, context, notificationType);
        }
    }
}
