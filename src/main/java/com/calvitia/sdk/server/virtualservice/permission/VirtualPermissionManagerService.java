/*
 * Answers permission checks for guest packages by fetching the package's current parsed form from
 * VirtualPackageManagerService and caching, per package name, a set built from the permissions
 * that parse requests. The cache entry is tied to the exact Package object it came from, so
 * whenever the package manager returns a different object the set is rebuilt on the next check. An
 * unknown package is always denied, and onPackageUninstalled drops the cached entry.
 */
package com.calvitia.sdk.server.virtualservice.permission;

import android.content.pm.PackageManager;
import android.content.pm.PackageParser;

import com.calvitia.sdk.server.virtualservice.pm.VirtualPackageManagerService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Permission checks for guest packages: a guest package holds the permissions its installed
 * manifest requests. The granted set is kept per package until it is uninstalled or replaced.
 */
public class VirtualPermissionManagerService {
    private static final VirtualPermissionManagerService sInstance = new VirtualPermissionManagerService();
    /**
     * Guarded by locking the map itself; each entry is read and replaced only inside that lock.
     */
    private final Map<String, Grants> grantsByPackage = new HashMap<>();

    public static VirtualPermissionManagerService getDefault() {
        return sInstance;
    }

    public int checkPermission(String packageName, String permission) {
        PackageParser.Package pkg = VirtualPackageManagerService.getDefault().getPackage(packageName);
        if (pkg == null) {
            return PackageManager.PERMISSION_DENIED;
        }
        Grants grants;
        synchronized (grantsByPackage) {
            grants = grantsByPackage.get(packageName);
            // Identity comparison: an entry built from a different Package object than the one now
            // returned is rebuilt, so grants follow whichever parse the package manager currently
            // holds.
            if (grants == null || grants.pkg != pkg) {
                grants = new Grants(pkg);
                grantsByPackage.put(packageName, grants);
            }
        }
        // The lookup runs outside the lock, which relies on a Grants set never changing after its
        // constructor fills it.
        return grants.permissions.contains(permission)
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }

    public void onPackageUninstalled(String packageName) {
        synchronized (grantsByPackage) {
            grantsByPackage.remove(packageName);
        }
    }

    private static class Grants {
        final PackageParser.Package pkg;
        final Set<String> permissions;

        Grants(PackageParser.Package pkg) {
            this.pkg = pkg;
            // Copies the requested list into a set, so each check is a hash lookup and duplicate
            // entries collapse.
            this.permissions = new HashSet<>(pkg.requestedPermissions);
        }
    }
}
