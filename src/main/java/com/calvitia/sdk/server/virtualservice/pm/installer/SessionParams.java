package com.calvitia.sdk.server.virtualservice.pm.installer;

/** Parameters of an install session: its mode and install flags. */
public class SessionParams {
    public final int mode;
    /**
     * Unlike mode, the flags may still be changed after construction.
     */
    public int installFlags;

    public SessionParams(int mode) {
        this.mode = mode;
    }
}
