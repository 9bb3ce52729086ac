/*
 * Checks whether a package is installed by looking up its package info through RuntimeContext's
 * context.
 */
package com.dralavo.commonutil.util;

import android.content.pm.PackageManager;

import com.dralavo.commonutil.system.RuntimeContext;

public final class AppUtils {
    private AppUtils() {
    }

    /** Whether a package is installed, looked up with the package manager [flags]. */
    public static boolean isAppInstalled(String packageName, int flags) {
        try {
            // An absent package throws NameNotFoundException, which becomes false; RuntimeContext
            // must already hold a context.
            RuntimeContext.getContext().getPackageManager().getPackageInfo(packageName, flags);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
