/*
 * A single shared instance passes channel listing and deletion straight to the host's system
 * NotificationManager. The manager is fetched through HostContext on every call instead of being
 * kept, so HostContext.attach must have run before any method here is used.
 */
package com.calvitia.sdk.context.systemservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.calvitia.sdk.context.HostContext;

import java.util.List;

/** The host's own NotificationManager, where guest notifications and channels really live. */
public final class HostNotificationManager {
    private static final HostNotificationManager sInstance = new HostNotificationManager();

    public static HostNotificationManager get() {
        return sInstance;
    }

    private NotificationManager manager() {
        return (NotificationManager) HostContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public List<NotificationChannel> getNotificationChannels() {
        return manager().getNotificationChannels();
    }

    public void deleteNotificationChannel(String channelId) {
        manager().deleteNotificationChannel(channelId);
    }
}
