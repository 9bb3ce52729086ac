/*
 * Keeps process facts in public static fields. appContext is the only static entry point and
 * returns the singleton, so the instance setters can chain; each setter overwrites its field, so
 * the latest call wins.
 */
package tv.athena.util;

import android.content.Context;

/**
 * Process-wide runtime facts, set once at start through the chain
 * {@code RuntimeInfo.appContext(ctx).packageName(..).processName(..).isDebuggable(..).isMainProcess(..)}.
 */
public final class RuntimeInfo {
    /**
     * Null until appContext runs; LogService reads it when no log path is set.
     */
    public static Context sAppContext;
    public static String sPackageName = "";
    public static String sProcessName = "";
    public static boolean sIsDebuggable;
    public static boolean sIsMainProcess;

    /**
     * The single instance the chain runs on; every setter returns it.
     */
    private static final RuntimeInfo INSTANCE = new RuntimeInfo();

    private RuntimeInfo() {
    }

    public static Context getSAppContext() {
        return sAppContext;
    }

    public static RuntimeInfo appContext(Context context) {
        sAppContext = context;
        return INSTANCE;
    }

    public RuntimeInfo packageName(String packageName) {
        sPackageName = packageName;
        return this;
    }

    public RuntimeInfo processName(String processName) {
        sProcessName = processName;
        return this;
    }

    public RuntimeInfo isDebuggable(boolean debuggable) {
        sIsDebuggable = debuggable;
        return this;
    }

    public RuntimeInfo isMainProcess(boolean mainProcess) {
        sIsMainProcess = mainProcess;
        return this;
    }
}
