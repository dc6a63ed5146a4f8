package com.calvitia.sdk.server;

import android.content.Intent;
import android.os.Bundle;

import com.calvitia.sdk.context.HostContext;

/**
 * Reports an event the host subscribed to (see ConfigurationManagerService) as a broadcast to
 * the host app: ACTION_EVENT with the event id and its data.
 */
public final class EventDispatcher {
    public static final String ACTION_EVENT = "com.calvitia.sdk.action.EVENT";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_DATA = "data";

    private EventDispatcher() {
    }

    /**
     * This sends whether or not the host subscribed to the event.
     */
    public static void dispatch(int event, Bundle data) {
        Intent intent = new Intent(ACTION_EVENT);
        // setPackage limits the broadcast to the host app, so other apps' receivers do not get it.
        intent.setPackage(HostContext.getPackageName());
        intent.putExtra(EXTRA_EVENT, event);
        intent.putExtra(EXTRA_DATA, data);
        HostContext.getContext().sendBroadcast(intent);
    }
}
