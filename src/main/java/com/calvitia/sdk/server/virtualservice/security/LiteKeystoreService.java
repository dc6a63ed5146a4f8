package com.calvitia.sdk.server.virtualservice.security;

import com.calvitia.sdk.context.HostEnvironment;
import com.calvitia.sdk.logger.AppLogger;
import com.calvitia.sdk.utils.io.FileUtils;

import java.io.File;

/**
 * The guest apps' keystore: each key entry is a file under keystore/ named after the app's uid
 * ("[uid]_[entry]"), as the platform keystore names them.
 */
public class LiteKeystoreService {
    private static final LiteKeystoreService sInstance = new LiteKeystoreService();

    public static LiteKeystoreService getDefault() {
        return sInstance;
    }

    /** Deletes every key entry of the uid. */
    public void deleteKeystoreMappingWithUid(int uid) {
        File[] entries = new File(HostEnvironment.getRootDir(), "keystore")
                .listFiles((dir, name) -> name.startsWith(uid + "_"));
        // listFiles gives null when the directory is missing or unreadable; then nothing is
        // deleted or logged.
        if (entries != null) {
            for (File entry : entries) {
                FileUtils.deleteFile(entry);
            }
            AppLogger.info("keystore: deleted " + entries.length + " entries of uid " + uid);
        }
    }
}
