package com.calvitia.sdk.model;

/** Where an installed guest package lives on disk. */
public class EnvironmentInfo {
    /** The folder holding the package's base.apk. */
    public String dataAppDir;
}
