/*
 * Turns a source APK into an installed guest package and back. install stages a .tmp copy in the
 * app root, parses it, builds a PackageRecord and settings, renames the copy to base.apk, points
 * the package at its final paths, creates its data folders and saves the record before telling the
 * listener. Failures become a ResultParcel plus onInstallFailed, and the staging file and
 * in-progress mark are cleared either way. App ids start at Process.FIRST_APPLICATION_UID, are
 * shared per shared-user key, and need loadSettings first so new ids skip stored ones.
 */
package com.calvitia.sdk.server.virtualservice.pm;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.os.Bundle;
import android.os.Process;

import com.calvitia.sdk.context.DataDirectories;
import com.calvitia.sdk.context.DataDirectoryManager;
import com.calvitia.sdk.context.HostContext;
import com.calvitia.sdk.context.HostEnvironment;
import com.calvitia.sdk.internal.PackageStore;
import com.calvitia.sdk.logger.AppLogger;
import com.calvitia.sdk.model.EnvironmentInfo;
import com.calvitia.sdk.model.NewInstallConfig;
import com.calvitia.sdk.model.ResultParcel;
import com.calvitia.sdk.model.ResultParcelException;
import com.calvitia.sdk.model.UnInstallConfig;
import com.calvitia.sdk.reflect.android.content.pm.Ref_ApplicationInfo;
import com.calvitia.sdk.utils.io.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Installs guest APKs: parses the APK and reads its certificates with the framework's PackageParser, copies it
 * to app/[package]/base.apk, gives the package its app id (shared with the other packages of its
 * shared user) and settings, stores its record and creates its data folders. Uninstall removes
 * the files and the record. The listener hears of both.
 */
public class PackageInstallManager {
    public interface Listener {
        void onPackageRemoved(String packageName, int uid);

        void onPackageInstalled(PackageRecord application, NewInstallConfig config, boolean isReplaced);

        void onPackageEvent(Bundle bundle);

        void onInstallFailed(Throwable e, NewInstallConfig config);
    }

    private Listener listener;
    /**
     * Names of packages mid-install, guarded by locking the set itself; a name enters only after
     * the staged APK parses.
     */
    private final Set<String> installing = new HashSet<>();
    /**
     * Maps shared-user key to app id; guarded by this object's monitor, which loadSettings and
     * assignAppId both hold.
     */
    private final Map<String, Integer> appIdBySharedUser = new HashMap<>();
    /**
     * Highest app id handed out; starting one below FIRST_APPLICATION_UID makes the first
     * assignment exactly FIRST_APPLICATION_UID.
     */
    private int lastAppId = Process.FIRST_APPLICATION_UID - 1;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Reads the app ids handed out so far from the stored records. */
    public synchronized void loadSettings() {
        // Clearing first makes a reload replace, rather than merge into, the ids held in memory.
        appIdBySharedUser.clear();
        lastAppId = Process.FIRST_APPLICATION_UID - 1;
        for (PackageRecord record : PackageStore.get().loadApplications()) {
            appIdBySharedUser.put(record.sharedUserKey, record.uid);
            // e.g. stored uids 10000 and 10003 leave lastAppId at 10003, so the next new
            // shared-user key gets 10004.
            lastAppId = Math.max(lastAppId, record.uid);
        }
    }

    /** Deletes staging copies that an interrupted install left behind. */
    public void cleanup() {
        // listFiles returns null when the folder is missing or unreadable, hence the check; only
        // names ending in .tmp, the suffix install gives its staging copies, are deleted.
        File[] staged = HostEnvironment.getAppRootDir().listFiles((dir, name) -> name.endsWith(".tmp"));
        if (staged != null) {
            for (File file : staged) {
                FileUtils.deleteFile(file);
            }
        }
    }

    public boolean isInstalling(String packageName) {
        synchronized (installing) {
            return installing.contains(packageName);
        }
    }

    /** Parses a stored package's APK again; on failure the record keeps no package. */
    public PackageRecord loadPackage(PackageRecord record) {
        try {
            // Re-parses the installed base.apk and re-points it at its installed paths; record.pkg
            // is assigned only when both steps succeed.
            PackageParser.Package pkg = parse(baseApkOf(record));
            attach(pkg, record);
            record.pkg = pkg;
        } catch (Exception e) {
            AppLogger.error("load package [" + record.packageName + "]", e);
        }
        return record;
    }

    public ResultParcel install(String originPath, NewInstallConfig config, String flags) {
        if (config == null) {
            // A null config is replaced by a default-built one, so later calls and the listener
            // always receive a config.
            config = new NewInstallConfig.Builder().build();
        }
        String packageName = null;
        File staged = null;
        try {
            File origin = originPath != null ? new File(originPath) : null;
            // A null, missing or non-file path fails with INSTALL_FAILED_INVALID_URI before
            // anything is written.
            if (origin == null || !origin.isFile()) {
                throw new ResultParcelException(PackageManager.INSTALL_FAILED_INVALID_URI, "no APK at " + originPath);
            }
            File appRoot = HostEnvironment.getAppRootDir();
            appRoot.mkdirs();
            // The .tmp suffix is what lets cleanup find staging copies left by an interrupted run.
            staged = new File(appRoot, "vmdl" + System.nanoTime() + ".tmp");
            FileUtils.copyFile(origin, staged);
            PackageParser.Package pkg;
            try {
                // Parsing the staged copy rather than the source means the bytes parsed are the
                // ones later moved into place.
                pkg = parse(staged);
            } catch (PackageParser.PackageParserException e) {
                // The parser's own error code becomes the install result code.
                throw new ResultParcelException(e.error, e.getMessage());
            }
            packageName = pkg.packageName;
            synchronized (installing) {
                // From here until the finally block, isInstalling reports this package.
                installing.add(packageName);
            }
            // An existing record marks a replacement: its first install time carries over and the
            // listener is told isReplaced.
            PackageRecord old = PackageStore.get().getRecord(packageName);
            long now = System.currentTimeMillis();
            EnvironmentInfo environmentInfo = new EnvironmentInfo();
            environmentInfo.dataAppDir = HostEnvironment.getDataAppDir(packageName).getPath();
            PackageSettingEx ps = new PackageSettingEx(environmentInfo);
            PackageRecord record = new PackageRecord();
            record.packageName = packageName;
            record.referrer = config.getReferrer();
            record.sharedUserKey = PackageRecord.getSharedUserKey(pkg);
            // A known shared-user key reuses its app id, and the same value becomes the settings'
            // appId.
            record.uid = assignAppId(record.sharedUserKey);
            record.packageSetting = ps;
            ps.appId = record.uid;
            ps.installerPackage = config.getInstallerPackageName();
            // An ABI given in the config wins; otherwise the host app's own primary ABI is read
            // through Ref_ApplicationInfo.
            ps.primaryCpuAbiString = config.getCpuAbi() != null ? config.getCpuAbi()
                    : Ref_ApplicationInfo.primaryCpuAbi.get(HostContext.getContext().getApplicationInfo());
            ps.firstInstallTime = old != null ? old.packageSetting.firstInstallTime : now;
            ps.lastUpdateTime = now;

            File appDir = new File(environmentInfo.dataAppDir);
            appDir.mkdirs();
            // File.renameTo returns false instead of throwing, and that failure is reported as
            // INSTALL_FAILED_INSUFFICIENT_STORAGE.
            if (!staged.renameTo(baseApkOf(record))) {
                throw new ResultParcelException(PackageManager.INSTALL_FAILED_INSUFFICIENT_STORAGE, "cannot copy APK to " + appDir);
            }
            // attach must come after the move because it points the package at base.apk and fills
            // dataDir and deviceProtectedDataDir, which the next two lines create.
            attach(pkg, record);
            new File(pkg.applicationInfo.dataDir).mkdirs();
            new File(pkg.applicationInfo.deviceProtectedDataDir).mkdirs();
            // The record is saved before record.pkg is set and before the listener runs, so the
            // listener gets an already stored record.
            PackageStore.get().save(record);
            record.pkg = pkg;
            AppLogger.info("installed [" + packageName + "] uid " + record.uid);
            if (listener != null) {
                listener.onPackageInstalled(record, config, old != null);
            }
            return ResultParcel.success(packageName);
        } catch (Exception e) {
            // Unexpected exceptions map to INSTALL_FAILED_INTERNAL_ERROR carrying the exception's
            // text.
            ResultParcelException failure = e instanceof ResultParcelException ? (ResultParcelException) e
                    : new ResultParcelException(PackageManager.INSTALL_FAILED_INTERNAL_ERROR, String.valueOf(e));
            AppLogger.error("install " + originPath + " failed", e);
            if (listener != null) {
                listener.onInstallFailed(failure, config);
            }
            return failure.getResult();
        } finally {
            // After a successful rename the staged file no longer exists; after a failure it is
            // deleted here.
            if (staged != null && staged.exists()) {
                staged.delete();
            }
            // packageName is still null when the failure came before parsing, and then nothing was
            // marked.
            if (packageName != null) {
                synchronized (installing) {
                    installing.remove(packageName);
                }
            }
        }
    }

    public ResultParcel uninstall(String packageName, UnInstallConfig config) {
        PackageRecord record = PackageStore.get().getRecord(packageName);
        // An unknown package returns DELETE_FAILED_INTERNAL_ERROR without touching files or
        // calling the listener.
        if (record == null) {
            return new ResultParcel(PackageManager.DELETE_FAILED_INTERNAL_ERROR, "not installed: " + packageName, null);
        }
        // The record goes first, so an interruption while deleting leaves stray files rather than
        // a record whose files are gone.
        PackageStore.get().remove(packageName);
        FileUtils.deleteDirectory(new File(record.packageSetting.getEnvironmentInfo().dataAppDir));
        // Data folders are found through the record's referrer, or the host package when it has
        // none, the same choice attach made at install.
        DataDirectories directories = DataDirectoryManager.get(referrerOf(record));
        FileUtils.deleteDirectory(directories.getDataDir(packageName));
        FileUtils.deleteDirectory(directories.getDeDataDir(packageName));
        FileUtils.deleteDirectory(directories.getExternalDataDir(packageName));
        AppLogger.info("uninstalled [" + packageName + "]");
        if (listener != null) {
            // Uninstall leaves appIdBySharedUser and lastAppId as they are.
            listener.onPackageRemoved(packageName, record.uid);
        }
        return ResultParcel.success(packageName);
    }

    private synchronized int assignAppId(String sharedUserKey) {
        // Synchronized with loadSettings on this object; e.g. with lastAppId 10004 a new key gets
        // 10005, while a known key returns its stored id.
        Integer appId = appIdBySharedUser.get(sharedUserKey);
        if (appId == null) {
            appId = ++lastAppId;
            appIdBySharedUser.put(sharedUserKey, appId);
        }
        return appId;
    }

    /** The certificates are read without verifying the APK's digests: the host hands the APK in. */
    private static PackageParser.Package parse(File apk) throws PackageParser.PackageParserException {
        PackageParser.Package pkg = new PackageParser().parsePackage(apk, 0);
        // Certificates are collected after parsing, so the returned Package already carries its
        // signing data.
        PackageParser.collectCertificates(pkg, true);
        return pkg;
    }

    /** Points the parsed package at its installed APK, data folders, app id and settings. */
    private static void attach(PackageParser.Package pkg, PackageRecord record) {
        // Code and resource paths all become the installed base.apk, not the staging or source
        // file that was parsed.
        String apk = baseApkOf(record).getPath();
        pkg.setCodePath(apk);
        pkg.setBaseCodePath(apk);
        pkg.setApplicationInfoCodePath(apk);
        pkg.setApplicationInfoBaseCodePath(apk);
        pkg.setApplicationInfoResourcePath(apk);
        pkg.setApplicationInfoBaseResourcePath(apk);
        // This is the PackageSettingEx that PackageInfoUtils and ActivityIntentResolver cast back
        // out of mExtras.
        pkg.mExtras = record.packageSetting;
        DataDirectories directories = DataDirectoryManager.get(referrerOf(record));
        ApplicationInfo ai = pkg.applicationInfo;
        ai.dataDir = directories.getDataDir(record.packageName).getPath();
        // Credential-protected storage shares the ordinary data folder; only device-protected data
        // gets its own.
        ai.credentialProtectedDataDir = ai.dataDir;
        ai.deviceProtectedDataDir = directories.getDeDataDir(record.packageName).getPath();
        ai.uid = record.uid;
    }

    private static File baseApkOf(PackageRecord record) {
        // The base.apk location derives from the settings' dataAppDir, so it is usable only once
        // packageSetting is set.
        return HostEnvironment.getBaseApkFile(new File(record.packageSetting.getEnvironmentInfo().dataAppDir));
    }

    private static String referrerOf(PackageRecord record) {
        return record.referrer != null ? record.referrer : HostContext.getPackageName();
    }
}
