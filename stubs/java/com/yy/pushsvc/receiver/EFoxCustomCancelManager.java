// Stand-in for the YY push SDK (not served): keeps the payloads of cancelled custom notifications.
package com.yy.pushsvc.receiver;

import java.util.ArrayList;
import java.util.List;

public final class EFoxCustomCancelManager {
    private static final EFoxCustomCancelManager INSTANCE = new EFoxCustomCancelManager();
    private final List<String> cancelled = new ArrayList<>();

    public static EFoxCustomCancelManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onCancel(String payload) {
        cancelled.add(payload);
    }

    public synchronized List<String> cancelled() {
        return new ArrayList<>(cancelled);
    }
}
