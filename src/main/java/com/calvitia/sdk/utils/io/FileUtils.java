/*
 * Deletes files and directory trees depth first, and copies one file's bytes into another.
 */
package com.calvitia.sdk.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes a file, or a directory with everything in it. */
    public static boolean deleteFile(File file) {
        // A null or missing file gives false, so a second delete just returns false.
        if (file == null || !file.exists()) {
            return false;
        }
        return file.isDirectory() ? deleteDirectory(file) : file.delete();
    }

    /** Deletes a directory with everything in it. */
    public static boolean deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            // Children go first because File.delete fails on a non-empty directory. A child that
            // can't be deleted makes the final delete return false.
            for (File child : children) {
                deleteFile(child);
            }
        }
        return dir.delete();
    }

    public static void copyFile(File source, File target) throws IOException {
        // The target is created or truncated, and both streams close even when a read or write
        // throws.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
