// Stand-in for the YY push SDK (not served): the notifications the SDK shows in a group.
package com.yy.pushsvc.grouping;

import java.util.HashSet;
import java.util.Set;

public final class GroupingManager {
    private static final Set<String> GROUPED = new HashSet<>();

    private GroupingManager() {
    }

    public static synchronized void addPush(String notificationId) {
        GROUPED.add(notificationId);
    }

    public static synchronized void removePush(String notificationId) {
        GROUPED.remove(notificationId);
    }

    public static synchronized boolean contains(String notificationId) {
        return GROUPED.contains(notificationId);
    }
}
