// Stand-in for the TopOn/AnyThink Flutter plugin (an ad service's plugin, not served): only the
// members this app calls.
package com.anythink.flutter.utils;

import android.util.Log;

public final class MsgTools {
    private MsgTools() {
    }

    public static void printMsg(String msg) {
        Log.i("AnyThinkFlutter", msg);
    }
}
