package com.calvitia.sdk.server.virtualservice.pm;

import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import java.util.List;

/** A guest receiver with its intent filters, for registering it at run time. */
public class ReceiverInfo {
    public final ActivityInfo info;
    public final List<IntentFilter> filters;

    /**
     * Both are stored as given; the filter list is not copied.
     */
    public ReceiverInfo(ActivityInfo info, List<IntentFilter> filters) {
        this.info = info;
        this.filters = filters;
    }
}
