package com.calvitia.sdk.server.virtualservice.am;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.calvitia.sdk.context.HostContext;

/**
 * Stand-in for the virtual engine's process and activity manager, which is not rebuilt here:
 * it hands broadcasts, binds and unbinds to the host context.
 */
public class VirtualActivityManagerService {
    /**
     * Created eagerly, so getDefault never returns null.
     */
    private static final VirtualActivityManagerService sInstance = new VirtualActivityManagerService();

    public static VirtualActivityManagerService getDefault() {
        return sInstance;
    }

    public void sendBroadcast(Intent intent) {
        // Sent through the host's context whatever guest asked, so the host is the broadcast's
        // sender.
        HostContext.getContext().sendBroadcast(intent);
    }

    public boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags) {
        // Binds through the caller's context, so the binding belongs to that context.
        return context.bindService(intent, connection, flags);
    }

    public void unbindService(Context context, ServiceConnection connection) {
        // Must be given the same context that bindService was given, or the platform will not find
        // the connection.
        context.unbindService(connection);
    }
}
