/*
 * Static holder of one Context for the common utilities. init and setApplicationContext both
 * overwrite it, and the last call wins. getContext and getApplicationContext return the same
 * value, and getCurProcessName does not use it.
 */
package com.dralavo.commonutil.system;

import android.app.Application;
import android.content.Context;

import tv.athena.util.ProcessorUtils;

/**
 * Holds the application context from the first moment one exists (attachBaseContext).
 */
public final class RuntimeContext {
    private static Context sContext;

    private RuntimeContext() {
    }

    public static void init(Application application) {
        sContext = application;
    }

    public static Context getApplicationContext() {
        return sContext;
    }

    public static void setApplicationContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getPackageName() {
        // Throws NullPointerException when called before any context is set.
        return sContext.getPackageName();
    }

    public static String getCurProcessName() {
        return ProcessorUtils.INSTANCE.getMyProcessName();
    }
}
