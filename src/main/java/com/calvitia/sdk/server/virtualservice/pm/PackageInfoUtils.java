/*
 * Wraps the framework PackageParser's static generate methods for guest packages, taking install
 * times and user state from the PackageSettingEx held in each package's mExtras. The list builders
 * walk one component kind of a package and use user 0's state for every entry. The
 * single-component builders take the state and user from the caller and can replace the generated
 * ApplicationInfo with one the caller supplies. updateSharedLibraryInfos fills
 * ApplicationInfo.sharedLibraryInfos from plain file paths.
 */
package com.calvitia.sdk.server.virtualservice.pm;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageParser;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.pkg.FrameworkPackageUserState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Builds the framework's info objects from a parsed guest package, with the framework's parser. */
public final class PackageInfoUtils {
    private PackageInfoUtils() {
    }

    /**
     * Every builder that reads settings depends on this cast; a package whose mExtras is another
     * type throws ClassCastException here, and a null one fails on the next call made on it.
     */
    private static PackageSettingEx settingOf(PackageParser.Package pkg) {
        return (PackageSettingEx) pkg.mExtras;
    }

    /** Guest packages hold every permission they request. */
    public static PackageInfo generatePackageInfo(PackageParser.Package pkg, int flags, int[] gids) {
        PackageSettingEx ps = settingOf(pkg);
        // The granted set is the requested list itself, and state and user are fixed at user 0
        // whatever the caller's user; gids pass through unchanged.
        return PackageParser.generatePackageInfo(pkg, gids, flags, ps.firstInstallTime, ps.lastUpdateTime,
                new HashSet<>(pkg.requestedPermissions), ps.getUserState(0), 0);
    }

    public static ApplicationInfo generateApplicationInfo(PackageParser.Package pkg, int flags) {
        if (pkg == null) {
            return null;
        }
        // Always generated for user 0; a null package gives null rather than throwing.
        return PackageParser.generateApplicationInfo(pkg, flags, settingOf(pkg).getUserState(0), 0);
    }

    public static ActivityInfo generateActivityInfo(PackageParser.Activity activity, int flags,
                                                    FrameworkPackageUserState state, int userId, ApplicationInfo app) {
        // The framework method can return null, and the caller's ApplicationInfo is applied only
        // to a non-null result.
        ActivityInfo info = PackageParser.generateActivityInfo(activity, flags, state, userId);
        // A non-null app replaces the ApplicationInfo the framework built, letting components of
        // one package share one object; null keeps the framework's own.
        if (info != null && app != null) {
            info.applicationInfo = app;
        }
        return info;
    }

    public static ServiceInfo generateServiceInfo(PackageParser.Service service, int flags,
                                                  FrameworkPackageUserState state, int userId, ApplicationInfo app) {
        // Same null handling and ApplicationInfo replacement as the activity builder.
        ServiceInfo info = PackageParser.generateServiceInfo(service, flags, state, userId);
        if (info != null && app != null) {
            info.applicationInfo = app;
        }
        return info;
    }

    public static ProviderInfo generateProviderInfo(PackageParser.Provider provider, int flags,
                                                    FrameworkPackageUserState state, int userId, ApplicationInfo app) {
        // Same null handling and ApplicationInfo replacement as the activity builder.
        ProviderInfo info = PackageParser.generateProviderInfo(provider, flags, state, userId);
        if (info != null && app != null) {
            info.applicationInfo = app;
        }
        return info;
    }

    public static InstrumentationInfo generateInstrumentationInfo(PackageParser.Instrumentation instrumentation, int flags) {
        return PackageParser.generateInstrumentationInfo(instrumentation, flags);
    }

    public static PermissionInfo generatePermissionInfo(PackageParser.Permission permission, int flags) {
        return PackageParser.generatePermissionInfo(permission, flags);
    }

    public static PermissionGroupInfo generatePermissionGroupInfo(PackageParser.PermissionGroup group, int flags) {
        return PackageParser.generatePermissionGroupInfo(group, flags);
    }

    public static ParcelableList<ActivityInfo> generateActivityInfos(PackageParser.Package pkg, int flags) {
        // A null package gives null, not an empty list; a package with no activities gives an
        // empty ParcelableList.
        if (pkg == null) {
            return null;
        }
        List<ActivityInfo> result = new ArrayList<>();
        for (PackageParser.Activity activity : pkg.activities) {
            // Each entry is built for user 0, and an entry the framework returns as null is added
            // as null.
            result.add(generateActivityInfo(activity, flags, settingOf(pkg).getUserState(0), 0, null));
        }
        return new ParcelableList<>(result);
    }

    public static ParcelableList<ActivityInfo> generateReceiverInfos(PackageParser.Package pkg, int flags) {
        if (pkg == null) {
            return null;
        }
        List<ActivityInfo> result = new ArrayList<>();
        for (PackageParser.Activity receiver : pkg.receivers) {
            // Receivers are parsed as Activity objects, so the activity builder serves them too.
            result.add(generateActivityInfo(receiver, flags, settingOf(pkg).getUserState(0), 0, null));
        }
        return new ParcelableList<>(result);
    }

    public static ParcelableList<ServiceInfo> generateServiceInfos(PackageParser.Package pkg, int flags) {
        if (pkg == null) {
            return null;
        }
        List<ServiceInfo> result = new ArrayList<>();
        for (PackageParser.Service service : pkg.services) {
            result.add(generateServiceInfo(service, flags, settingOf(pkg).getUserState(0), 0, null));
        }
        return new ParcelableList<>(result);
    }

    public static ParcelableList<ProviderInfo> generateProviderInfos(PackageParser.Package pkg, int flags) {
        if (pkg == null) {
            return null;
        }
        List<ProviderInfo> result = new ArrayList<>();
        for (PackageParser.Provider provider : pkg.providers) {
            result.add(generateProviderInfo(provider, flags, settingOf(pkg).getUserState(0), 0, null));
        }
        return new ParcelableList<>(result);
    }

    /** Describes each shared library file as a SharedLibraryInfo, which class loaders read. */
    public static void updateSharedLibraryInfos(ApplicationInfo info, String[] libraryFiles) {
        // Null or empty input clears the field, so no older list survives a change to no
        // libraries.
        if (libraryFiles == null || libraryFiles.length == 0) {
            info.sharedLibraryInfos = null;
            return;
        }
        List<SharedLibraryInfo> infos = new ArrayList<>();
        for (String path : libraryFiles) {
            // Each path becomes a non-native static library named by its file name with an
            // undefined version; e.g. /x/libs/foo.jar is named foo.jar and keeps /x/libs/foo.jar
            // as its path.
            infos.add(new SharedLibraryInfo(path, null, null, new File(path).getName(),
                    SharedLibraryInfo.VERSION_UNDEFINED, SharedLibraryInfo.TYPE_STATIC, null, null, null, false));
        }
        info.sharedLibraryInfos = infos;
    }
}
