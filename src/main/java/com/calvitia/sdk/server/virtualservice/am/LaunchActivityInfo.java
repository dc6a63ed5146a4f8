package com.calvitia.sdk.server.virtualservice.am;

import android.content.Intent;
import android.content.pm.ActivityInfo;

/** A package's launch activity and the explicit intent that starts it. */
public class LaunchActivityInfo {
    /**
     * The activity a package is launched into.
     */
    public final ActivityInfo info;
    /**
     * The explicit intent that starts info.
     */
    public final Intent intent;

    public LaunchActivityInfo(ActivityInfo info, Intent intent) {
        this.info = info;
        this.intent = intent;
    }
}
