package com.calvitia.sdk.compat;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.calvitia.sdk.context.HostContext;

import java.util.ArrayList;
import java.util.List;

/** Permission helpers answered from the host's own package manager. */
public final class PermissionCompat {
    private PermissionCompat() {
    }

    /** The requested permissions that the platform defines as dangerous (runtime) permissions. */
    public static String[] getDangerousPermissions(List<String> requestedPermissions) {
        List<String> result = new ArrayList<>();
        // A null list gives an empty array, never null.
        if (requestedPermissions != null) {
            PackageManager pm = HostContext.getContext().getPackageManager();
            for (String permission : requestedPermissions) {
                try {
                    // Flags 0 fetch only the basic info. getProtection masks off the extra
                    // protection flags, so a dangerous permission that also has flags still
                    // counts.
                    PermissionInfo info = pm.getPermissionInfo(permission, 0);
                    if (info.getProtection() == PermissionInfo.PROTECTION_DANGEROUS) {
                        result.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException ignored) {
                    // a permission the platform does not know is not a runtime permission
                }
            }
        }
        return result.toArray(new String[0]);
    }
}
