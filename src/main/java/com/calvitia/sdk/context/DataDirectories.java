/*
 * Computes per-package folder paths under two roots chosen by DataDirectoryManager: data/ and
 * user_de/ under the internal root, and Android/data/ with its cache folder under the external
 * root. Only File objects are built; nothing is created or checked on disk.
 */
package com.calvitia.sdk.context;

import java.io.File;

/** The data folders of the guest packages installed for one referrer. */
public class DataDirectories {
    private final File internalRoot;
    private final File externalRoot;

    DataDirectories(File internalRoot, File externalRoot) {
        this.internalRoot = internalRoot;
        this.externalRoot = externalRoot;
    }

    public File getDataDir(String packageName) {
        return new File(internalRoot, "data/" + packageName);
    }

    public File getDeDataDir(String packageName) {
        return new File(internalRoot, "user_de/" + packageName);
    }

    public File getExternalDataDir(String packageName) {
        return new File(externalRoot, "Android/data/" + packageName);
    }

    public File getExternalCacheDir(String packageName) {
        return new File(getExternalDataDir(packageName), "cache");
    }
}
