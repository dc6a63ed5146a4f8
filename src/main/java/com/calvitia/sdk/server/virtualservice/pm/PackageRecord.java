package com.calvitia.sdk.server.virtualservice.pm;

import android.content.pm.PackageParser;

/** An installed guest package: its stored record and, once loaded, its parsed APK. */
public class PackageRecord {
    public String packageName;
    public PackageParser.Package pkg;
    public String referrer;
    /** The package's app id; packages of one shared user have the same. */
    public int uid;
    /** The key of the shared user the package belongs to (its own name when it has none). */
    public String sharedUserKey;
    public PackageSettingEx packageSetting;

    public PackageSettingEx getPackageSetting() {
        return packageSetting;
    }

    public static String getSharedUserKey(PackageParser.Package pkg) {
        // A package without a shared user id is its own shared user, so the key falls back to the
        // package name.
        return pkg.mSharedUserId != null ? normalizeSharedUserName(pkg.mSharedUserId) : pkg.packageName;
    }

    public static String normalizeSharedUserName(String sharedUserName) {
        // Trimmed so that ids differing only in surrounding spaces map to one shared user.
        return sharedUserName.trim();
    }
}
