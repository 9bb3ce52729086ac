// Stand-in for the Unity player (an engine, not rebuilt): the launcher starts it with its activity;
// nothing runs.
package com.android.unitmdf;

import android.app.Activity;

public final class UnityPlayerNative {
    private UnityPlayerNative() {
    }

    public static void Init(Activity activity) {
    }
}
