package com.calvitia.sdk.server.virtualservice.pm.installer;

import com.calvitia.sdk.server.virtualservice.pm.IPackageInstaller;

/** The installer binder that the virtual package manager hands out. */
public class VirtualPackageInstallerService extends IPackageInstaller.Stub {
    /**
     * Made when the class loads; getDefault always returns this one instance.
     */
    private static final VirtualPackageInstallerService sInstance = new VirtualPackageInstallerService();

    public static VirtualPackageInstallerService getDefault() {
        return sInstance;
    }
}
