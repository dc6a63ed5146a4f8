package com.calvitia.sdk.model;

import org.json.JSONObject;

/** How the host asks for a guest package to be uninstalled; read from JSON by readFromJson. */
public class UnInstallConfig {
    private boolean keepStaticLibraries;

    public boolean isKeepStaticLibraries() {
        return keepStaticLibraries;
    }

    public void readFromJson(JSONObject json) {
        // An absent key keeps the current value, which is false for a new config.
        keepStaticLibraries = json.optBoolean("keepStaticLibraries", keepStaticLibraries);
    }

    public static class Builder {
        public UnInstallConfig build() {
            return new UnInstallConfig();
        }
    }
}
