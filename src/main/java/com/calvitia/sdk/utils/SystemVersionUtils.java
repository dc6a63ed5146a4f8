/*
 * Checks the running device's platform level; isAndroidO is true from API 26 on.
 */
package com.calvitia.sdk.utils;

import android.os.Build;

public final class SystemVersionUtils {
    private SystemVersionUtils() {
    }

    public static boolean isAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
