/*
 * Install options for a guest APK. Builder.build gives an instance with Java defaults (null
 * strings, false, zero and no split list), and readFromJson then fills in whatever the JSON
 * provides.
 */
package com.calvitia.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** How the host asks for a guest APK to be installed; read from JSON by readFromJson. */
public class InstallConfig {
    private String installerPackageName;
    private boolean useExternalData;
    private String referrer;
    private String extraJson;
    private String cpuAbi;
    private int replaceMode;
    private int dexOptMode;
    private List<String> splitApkPaths;

    public String getInstallerPackageName() {
        return installerPackageName;
    }

    public boolean isUseExternalData() {
        return useExternalData;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public int getReplaceMode() {
        return replaceMode;
    }

    public int getDexOptMode() {
        return dexOptMode;
    }

    public List<String> getSplitApkPaths() {
        return splitApkPaths;
    }

    /** Keys are the field names; an absent key leaves its value as it was. */
    public void readFromJson(JSONObject json) {
        installerPackageName = json.optString("installerPackageName", installerPackageName);
        useExternalData = json.optBoolean("useExternalData", useExternalData);
        referrer = json.optString("referrer", referrer);
        // extraJson may arrive as a string or as nested JSON; either way its toString text is
        // kept, so a nested object is stored as compact JSON text.
        Object extra = json.opt("extraJson");
        if (extra != null) {
            extraJson = extra.toString();
        }
        cpuAbi = json.optString("cpuAbi", cpuAbi);
        replaceMode = json.optInt("replaceMode", replaceMode);
        dexOptMode = json.optInt("dexOptMode", dexOptMode);
        // optJSONArray gives null when the key is absent or is not an array, which keeps the old
        // list; otherwise the list is replaced, not merged.
        JSONArray splits = json.optJSONArray("splitApkPaths");
        if (splits != null) {
            splitApkPaths = new ArrayList<>();
            for (int i = 0; i < splits.length(); i++) {
                // Elements that are not strings are stored in their string form.
                splitApkPaths.add(splits.optString(i));
            }
        }
    }

    public static class Builder {
        public InstallConfig build() {
            return new InstallConfig();
        }
    }
}
