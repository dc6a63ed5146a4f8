package com.calvitia.sdk.context;

import java.io.File;

/**
 * Where the virtual environment keeps its files inside the host's private storage: installed
 * APKs (app/), the package records (system/), compiled code (oat/) and the guests' data (users/).
 */
public final class HostEnvironment {
    private HostEnvironment() {
    }

    public static File getRootDir() {
        // Every path below starts here, for example files/virtual/app/[package]/base.apk in the
        // host's internal storage.
        return new File(HostContext.getContext().getFilesDir(), "virtual");
    }

    /** Parent of every package's APK folder; install staging files live here too. */
    public static File getAppRootDir() {
        return new File(getRootDir(), "app");
    }

    /**
     * Nothing in this class creates the folders. It only builds paths, so callers must create
     * them.
     */
    public static File getDataAppDir(String packageName) {
        return new File(getAppRootDir(), packageName);
    }

    public static File getBaseApkFile(File dataAppDir) {
        return new File(dataAppDir, "base.apk");
    }

    public static File getSystemDir() {
        return new File(getRootDir(), "system");
    }

    public static File getOatDir() {
        return new File(getRootDir(), "oat");
    }
}
