package com.calvitia.sdk.helper;

/**
 * A guest package's notification channels are created on the host with ids of the form
 * "[package]@[channel id]".
 */
public final class NotificationChannelHelper {
    private NotificationChannelHelper() {
    }

    public static boolean isChannelOfPackage(String packageName, String channelId) {
        // The '@' stops package a.b from matching channels of a.bc. A null channel id gives false.
        return channelId != null && channelId.startsWith(packageName + "@");
    }
}
