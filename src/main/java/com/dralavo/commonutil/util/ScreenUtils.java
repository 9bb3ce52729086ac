/*
 * Screen measures taken from the display metrics of RuntimeContext's context, which must be set
 * first.
 */
package com.dralavo.commonutil.util;

import com.dralavo.commonutil.system.RuntimeContext;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** Width of the screen in pixels. */
    public static int getScreenWidth() {
        return RuntimeContext.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /** Converts density-independent pixels to pixels, rounded. */
    public static int dip2px(float dp) {
        float density = RuntimeContext.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dp * density + 0.5f);
    }
}
