/*
 * Declares the calls that the virtual notification manager answers for guest packages, and a Stub
 * base that VirtualNotificationManagerService extends. The Stub only attaches itself as the local
 * interface, so callers in the same process reach the service directly. Most calls are keyed by
 * package, and many also by userId.
 */
package com.calvitia.sdk.server.virtualservice.notification;

import android.content.ComponentName;
import android.os.RemoteException;
import android.service.notification.NotificationRankingUpdate;

import com.calvitia.sdk.server.virtualservice.pm.ParceledList;

import java.util.List;

/** The virtual notification manager's binder interface, served by VirtualNotificationManagerService. */
public interface INotificationManager extends android.os.IInterface {
    void addNotification(int id, String tag, String pkg, int userId) throws RemoteException;

    /**
     * Records both the id and tag in use and the origin id and tag, orgId and orgTag.
     */
    void addNotificationWithOrigin(int id, int orgId, String tag, String orgTag, String pkg, int userId) throws RemoteException;

    boolean areNotificationsEnabledForPackage(String pkg, int userId) throws RemoteException;

    void cancelAllNotifications(String pkg, int userId) throws RemoteException;

    /**
     * Channel groups and channels arrive as untyped lists.
     */
    void createNotificationChannelGroups(String pkg, List list) throws RemoteException;

    void createNotificationChannels(String pkg, List list) throws RemoteException;

    /**
     * Takes the same id, pkg, tag and userId as dealNotificationTag, which returns a String
     * instead.
     */
    int dealNotificationId(int id, String pkg, String tag, int userId) throws RemoteException;

    String dealNotificationTag(int id, String pkg, String tag, int userId) throws RemoteException;

    boolean deleteNotificationChannel(String pkg, String channelId) throws RemoteException;

    boolean deleteNotificationChannelGroup(String pkg, String groupId) throws RemoteException;

    List getAllListeners() throws RemoteException;

    String getAvaliableNotificationListeners() throws RemoteException;

    /**
     * Results come back as the pm package's ParceledList; includeDeleted also asks for deleted
     * entries.
     */
    ParceledList getNotificationChannelGroupsForPackage(String pkg, boolean includeDeleted) throws RemoteException;

    ParceledList getNotificationChannelsForPackage(String pkg, boolean includeDeleted) throws RemoteException;

    /**
     * Like getOrgNotificationTag, this is keyed by id, tag, pkg and userId.
     */
    int getOrgNotificationId(int id, String tag, String pkg, int userId) throws RemoteException;

    String getOrgNotificationTag(int id, String tag, String pkg, int userId) throws RemoteException;

    boolean isNotificationListenerAccessGranted(ComponentName listener) throws RemoteException;

    void onListenerConnected(NotificationRankingUpdate update) throws RemoteException;

    void setNotificationsEnabledForPackage(String pkg, int userId, boolean enabled) throws RemoteException;

    /** The service side: a local binder that answers in-process callers directly. */
    abstract class Stub extends android.os.Binder implements INotificationManager {
        /**
         * The token that attachInterface registers, and that queryLocalInterface must be given to
         * find this object.
         */
        private static final String DESCRIPTOR = "com.calvitia.sdk.server.virtualservice.notification.INotificationManager";

        public Stub() {
            // After this call, queryLocalInterface with DESCRIPTOR returns this object to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub serves as its own binder.
            return this;
        }
    }
}
