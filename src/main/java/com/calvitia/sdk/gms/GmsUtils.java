package com.calvitia.sdk.gms;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Recognises the Google Play services packages that guest apps expect to be system apps. */
public final class GmsUtils {
    private static final Set<String> GMS_PACKAGES = new HashSet<>(Arrays.asList(
            "com.google.android.gms", "com.google.android.gsf", "com.android.vending"));

    private GmsUtils() {
    }

    public static boolean isGmsPackage(String packageName) {
        // Only exact package names match, and a null name gives false.
        return GMS_PACKAGES.contains(packageName);
    }
}
