/*
 * Reads and converts screen measures from a Context's resources.
 */
package com.quavizo.app.core.tool;

import android.content.Context;

/** Screen measures. */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    public static int getStatusBarHeight(Context context) {
        // The platform's status bar dimen; id 0 means it is absent, so 24dp stands in.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dp2px(context, 24);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 3dp at density 2.75 is 8.25, giving 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
