package com.calvitia.sdk.server.virtualservice.pm;

import android.content.pm.pkg.FrameworkPackageUserState;

import com.calvitia.sdk.model.EnvironmentInfo;

/** Install-time settings of a guest package, kept in its parsed package's mExtras. */
public class PackageSettingEx {
    public int appId;
    public String installerPackage;
    public String primaryCpuAbiString;
    public String secondaryCpuAbiString;
    public long firstInstallTime;
    public long lastUpdateTime;
    private final EnvironmentInfo environmentInfo;

    /**
     * The environment info is fixed here; getEnvironmentInfo always returns this same object.
     */
    public PackageSettingEx(EnvironmentInfo environmentInfo) {
        this.environmentInfo = environmentInfo;
    }

    public EnvironmentInfo getEnvironmentInfo() {
        return environmentInfo;
    }

    /** Guest packages are installed, shown and launchable for every user. */
    public FrameworkPackageUserState getUserState(int userId) {
        // The state is the same for any userId, so no setting ever differs between users.
        return FrameworkPackageUserState.DEFAULT;
    }
}
