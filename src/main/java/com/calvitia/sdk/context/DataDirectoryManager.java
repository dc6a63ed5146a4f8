package com.calvitia.sdk.context;

import java.io.File;

/** Gives each referrer (the host app that installed a guest) its own data folders. */
public final class DataDirectoryManager {
    private DataDirectoryManager() {
    }

    public static DataDirectories get(String referrer) {
        File external = HostContext.getContext().getExternalFilesDir(null);
        File internalRoot = new File(HostEnvironment.getRootDir(), "users/" + referrer);
        // getExternalFilesDir returns null when shared storage is unavailable. The external
        // folders then fall back to internalRoot/external.
        File externalRoot = external != null ? new File(external, "virtual/" + referrer)
                : new File(internalRoot, "external");
        return new DataDirectories(internalRoot, externalRoot);
    }
}
