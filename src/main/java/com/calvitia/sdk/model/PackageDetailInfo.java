package com.calvitia.sdk.model;

import android.content.pm.PackageInfo;

/** An installed guest package with its install details. */
public class PackageDetailInfo {
    public String packageName;
    public PackageInfo packageInfo;
    public String referrer;
    public String primaryCpuAbi;
    public String secondaryCpuAbi;
    public long firstInstallTime;
    public long lastUpdateTime;
}
