/*
 * An install request that is filled only through its Builder. The Builder's setters write straight
 * into one instance and return the Builder, so calls can be chained; the getters then read the
 * values back.
 */
package com.calvitia.sdk.model;

import com.calvitia.sdk.server.virtualservice.pm.installer.SessionParams;

import java.util.List;

/** The installer's own form of an install request, made from an InstallConfig. */
public class NewInstallConfig {
    private String installerPackageName;
    private SessionParams sessionParams;
    private String referrer;
    private String extraJson;
    private String cpuAbi;
    private int replaceMode;
    private int dexOptMode;
    private List<String> splitApkPaths;

    public String getInstallerPackageName() {
        return installerPackageName;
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

    public static class Builder {
        /**
         * The Builder makes its single instance up front, so every build call returns that same
         * object, and setters called after build still change it.
         */
        private final NewInstallConfig config = new NewInstallConfig();

        public Builder setInstallerPackageName(String installerPackageName) {
            config.installerPackageName = installerPackageName;
            return this;
        }

        /**
         * SessionParams is kept by reference, so the config sees later changes made to that
         * object.
         */
        public Builder setSessionParams(SessionParams sessionParams) {
            config.sessionParams = sessionParams;
            return this;
        }

        public Builder setReferrer(String referrer) {
            config.referrer = referrer;
            return this;
        }

        public Builder setExtraJson(String extraJson) {
            config.extraJson = extraJson;
            return this;
        }

        public Builder setCpuAbi(String cpuAbi) {
            config.cpuAbi = cpuAbi;
            return this;
        }

        public Builder setReplaceMode(int replaceMode) {
            config.replaceMode = replaceMode;
            return this;
        }

        public Builder setDexOptMode(int dexOptMode) {
            config.dexOptMode = dexOptMode;
            return this;
        }

        /**
         * The list is stored as given, not copied, so later changes made by the caller show
         * through.
         */
        public Builder setSplitApkPaths(List<String> splitApkPaths) {
            config.splitApkPaths = splitApkPaths;
            return this;
        }

        public NewInstallConfig build() {
            return config;
        }
    }
}
