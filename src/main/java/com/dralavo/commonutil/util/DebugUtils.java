/*
 * Reads the debuggable flag from RuntimeContext's application info, and answers false while no
 * context is set.
 */
package com.dralavo.commonutil.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.dralavo.commonutil.system.RuntimeContext;

public final class DebugUtils {
    private DebugUtils() {
    }

    /** True when the app is built debuggable (android:debuggable in the manifest). */
    public static boolean isDebug() {
        Context context = RuntimeContext.getContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
