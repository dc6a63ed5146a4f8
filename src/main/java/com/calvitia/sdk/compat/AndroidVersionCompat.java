package com.calvitia.sdk.compat;

import android.os.Build;

/** Which framework structures the running platform has. */
public final class AndroidVersionCompat {
    private AndroidVersionCompat() {
    }

    /** PackageParser.Package keeps its signatures in mSigningDetails from Android P on. */
    public static boolean hasSigningDetails() {
        // SDK_INT is the level of the platform the app runs on, not the level it was built
        // against, so this is decided at run time.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** ApplicationInfo.sharedLibraryInfos exists from Android Q on. */
    public static boolean hasSharedLibraryInfos() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
