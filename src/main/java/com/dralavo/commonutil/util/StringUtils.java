/*
 * Delegates string equality to TextUtils.equals, so null and a non-null string compare unequal.
 */
package com.dralavo.commonutil.util;

import android.text.TextUtils;

public final class StringUtils {
    private StringUtils() {
    }

    /** Null-safe equality; two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return TextUtils.equals(a, b);
    }
}
