package com.calvitia.sdk.internal;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.calvitia.sdk.context.HostContext;
import com.calvitia.sdk.server.virtualservice.pm.VirtualPackageManagerService;

/** Answers about the real device's packages, next to the virtual package manager's own. */
public class HostPackageHelper {
    private VirtualPackageManagerService service;

    /**
     * attach must run before resolveServiceInfo, which calls the service.
     */
    public void attach(VirtualPackageManagerService service) {
        this.service = service;
    }

    /** Whether the package is installed on the device itself. */
    public boolean isInstalled(String packageName) {
        try {
            // Flags 0: the call only tests whether the package exists. The platform's package
            // visibility rules can still hide an installed package here.
            HostContext.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A guest service for the intent, else a service of the device. */
    public ServiceInfo resolveServiceInfo(Intent intent) {
        // When both match the intent, a guest service wins over a device service. The device is
        // asked only when no guest service matches.
        ResolveInfo info = service.resolveService(intent, null, 0, 0);
        if (info == null) {
            info = HostContext.getContext().getPackageManager().resolveService(intent, 0);
        }
        return info != null ? info.serviceInfo : null;
    }
}
