// Stand-in for the YY push SDK (not served): the SDK's own log, to logcat.
package com.yy.pushsvc.core.log;

import android.util.Log;

public final class PushLog {
    private static final PushLog INSTANCE = new PushLog();

    public static PushLog inst() {
        return INSTANCE;
    }

    public void log(String msg) {
        Log.i("PushLog", msg);
    }
}
