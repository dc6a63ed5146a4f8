/*
 * Keeps one JSON record per installed guest package in system/packages and reads them all back on
 * demand. Nothing is cached: getRecord and isUidInUse re-read and parse every file, so the files
 * are the only state, and every public method synchronizes on the one shared instance. save writes
 * a .tmp file and renames it onto the .json name, so a record is replaced only once its new text
 * is fully written. Loading lists only .json files, so leftover .tmp files are never read.
 */
package com.calvitia.sdk.internal;

import com.calvitia.sdk.context.HostEnvironment;
import com.calvitia.sdk.logger.AppLogger;
import com.calvitia.sdk.model.EnvironmentInfo;
import com.calvitia.sdk.server.virtualservice.pm.PackageRecord;
import com.calvitia.sdk.server.virtualservice.pm.PackageSettingEx;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The installed guest packages' records on disk, one JSON file each under
 * system/packages/, so that a new package manager finds them again. Loaded records carry no
 * parsed package.
 */
public final class PackageStore {
    private static final PackageStore sInstance = new PackageStore();

    public static PackageStore get() {
        return sInstance;
    }

    private File getDir() {
        return new File(HostEnvironment.getSystemDir(), "packages");
    }

    public synchronized List<PackageRecord> loadApplications() {
        List<PackageRecord> result = new ArrayList<>();
        // listFiles gives null when the folder does not exist yet or cannot be read, and the list
        // then stays empty.
        File[] files = getDir().listFiles((dir, name) -> name.endsWith(".json"));
        if (files != null) {
            for (File file : files) {
                try {
                    result.add(read(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))));
                } catch (Exception e) {
                    // A file that cannot be read or parsed is logged and skipped, so one bad
                    // record does not hide the others.
                    AppLogger.error("read package record " + file, e);
                }
            }
        }
        return result;
    }

    public synchronized PackageRecord getRecord(String packageName) {
        for (PackageRecord record : loadApplications()) {
            if (record.packageName.equals(packageName)) {
                return record;
            }
        }
        return null;
    }

    public synchronized boolean isUidInUse(int uid) {
        for (PackageRecord record : loadApplications()) {
            // optInt falls back to 0 when a record has no uid key, so asking about uid 0 also
            // matches such records.
            if (record.uid == uid) {
                return true;
            }
        }
        return false;
    }

    public synchronized void save(PackageRecord record) throws IOException {
        // The setting and its environment info are read without null checks, so both must be set
        // before save is called.
        PackageSettingEx ps = record.packageSetting;
        try {
            // put drops a key whose value is null, and read turns the missing key back into null
            // through its optString fallbacks.
            JSONObject json = new JSONObject()
                    .put("packageName", record.packageName)
                    .put("uid", record.uid)
                    .put("referrer", record.referrer)
                    .put("sharedUserKey", record.sharedUserKey)
                    .put("installerPackage", ps.installerPackage)
                    .put("primaryCpuAbi", ps.primaryCpuAbiString)
                    .put("secondaryCpuAbi", ps.secondaryCpuAbiString)
                    .put("firstInstallTime", ps.firstInstallTime)
                    .put("lastUpdateTime", ps.lastUpdateTime)
                    .put("dataAppDir", ps.getEnvironmentInfo().dataAppDir);
            File dir = getDir();
            // The mkdirs result is not checked; if the folder is still missing, opening the stream
            // below throws instead.
            dir.mkdirs();
            File tmp = new File(dir, record.packageName + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            // renameTo reports failure by returning false, which becomes an IOException so the
            // caller knows the record was not stored.
            if (!tmp.renameTo(new File(dir, record.packageName + ".json"))) {
                throw new IOException("cannot store record of " + record.packageName);
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    public synchronized void remove(String packageName) {
        // The delete result is ignored, so removing a package that has no record does nothing.
        new File(getDir(), packageName + ".json").delete();
    }

    private static PackageRecord read(JSONObject json) {
        EnvironmentInfo environmentInfo = new EnvironmentInfo();
        environmentInfo.dataAppDir = json.optString("dataAppDir", null);
        PackageSettingEx ps = new PackageSettingEx(environmentInfo);
        PackageRecord record = new PackageRecord();
        record.packageName = json.optString("packageName");
        record.uid = json.optInt("uid");
        record.referrer = json.optString("referrer", null);
        record.sharedUserKey = json.optString("sharedUserKey", null);
        // appId is not stored on its own; it is rebuilt from the stored uid.
        ps.appId = record.uid;
        ps.installerPackage = json.optString("installerPackage", null);
        ps.primaryCpuAbiString = json.optString("primaryCpuAbi", null);
        ps.secondaryCpuAbiString = json.optString("secondaryCpuAbi", null);
        ps.firstInstallTime = json.optLong("firstInstallTime");
        ps.lastUpdateTime = json.optLong("lastUpdateTime");
        record.packageSetting = ps;
        return record;
    }
}
