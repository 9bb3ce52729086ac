// Stand-in for the YY push SDK (not served): notification helpers of the SDK.
package com.yy.pushsvc.util;

import android.app.NotificationManager;
import android.content.Context;

public final class NotificationUtil {
    private NotificationUtil() {
    }

    /** The id the SDK shows a message's notification under. */
    public static int createNotificationId(long msgId) {
        return (int) (msgId ^ (msgId >>> 32)) & Integer.MAX_VALUE;
    }

    public static void cancleNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    /** Closes the notification shade, which a click leaves open; nothing to do without a shade. */
    public static void collapseStatusBar(Context context) {
    }
}
