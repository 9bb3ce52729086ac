/*
 * Shows a short toast of a string resource on RuntimeContext's context, which must already be set.
 */
package com.dralavo.commonutil.util;

import android.widget.Toast;

import com.dralavo.commonutil.system.RuntimeContext;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(int textRes) {
        Toast.makeText(RuntimeContext.getContext(), textRes, Toast.LENGTH_SHORT).show();
    }
}
