// Stand-in for the YY push SDK (not served): counts the SDK's shown notifications.
package com.yy.pushsvc;

import java.util.HashSet;
import java.util.Set;

public final class NotificationCounter {
    private static final NotificationCounter INSTANCE = new NotificationCounter();
    private final Set<Integer> shown = new HashSet<>();

    public static NotificationCounter getInstance() {
        return INSTANCE;
    }

    public synchronized void onShowNotification(int notificationId) {
        shown.add(notificationId);
    }

    public synchronized void onCancelNotification(int notificationId) {
        shown.remove(notificationId);
    }

    public synchronized int count() {
        return shown.size();
    }
}
