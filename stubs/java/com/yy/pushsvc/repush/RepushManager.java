// Stand-in for the YY push SDK (not served): the messages the SDK would show again later.
package com.yy.pushsvc.repush;

import java.util.ArrayList;
import java.util.List;

public final class RepushManager {
    private static final RepushManager INSTANCE = new RepushManager();
    private final List<String> pending = new ArrayList<>();

    public static RepushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(String payload) {
        pending.add(payload);
    }

    public synchronized void removeAll() {
        pending.clear();
    }

    public synchronized int size() {
        return pending.size();
    }
}
