/*
 * Keeps notification bookkeeping for packages run inside the host app: which notifications each
 * package posted, the channel and channel-group ids it created, and which packages have
 * notifications turned off. Notification ids and tags from those packages are rewritten so they
 * cannot collide in the host's single notification space, and records map the rewritten values
 * back to the package's own values. The service also binds selected notification listener services
 * found by the virtual package manager. It binds them only once the host's own listener is enabled
 * in system settings and has delivered a ranking update. A content observer and a background
 * handler thread re-evaluate that state whenever the setting changes.
 */
package com.calvitia.sdk.server.virtualservice.notification;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.notification.INotificationListener;
import android.service.notification.NotificationListenerService;
import android.service.notification.NotificationRankingUpdate;
import android.text.TextUtils;

import com.calvitia.sdk.context.HostContext;
import com.calvitia.sdk.context.systemservice.HostNotificationManager;
import com.calvitia.sdk.helper.NotificationChannelHelper;
import com.calvitia.sdk.logger.AppLogger;
import com.calvitia.sdk.proxy.NotificationServiceStub;
import com.calvitia.sdk.server.virtualservice.pm.ParceledList;
import com.calvitia.sdk.server.virtualservice.pm.VirtualPackageManagerService;
import com.calvitia.sdk.utils.SystemVersionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements the notification manager binder interface; state lives in per-package maps guarded by
 * their own monitors, while all listener lists are guarded by lock.
 */
public class VirtualNotificationManagerService extends INotificationManager.Stub {

    // Marks tags that were already rewritten for a virtual package
    private static final String TAG_PREFIX = "_my_tag_pf@";

    /**
     * Lazily created process-wide instance, assigned under the class monitor in getDefault.
     */
    private static VirtualNotificationManagerService instance;

    // Keys "pkg@userId" of packages whose notifications are disabled
    private final List<String> disabledPackageKeys = new ArrayList<>();
    /**
     * Keyed by package name only; each list can hold records of several users, told apart by
     * NotificationRecord.userId.
     */
    private final HashMap<String, List<NotificationRecord>> recordsByPackage = new HashMap<>();
    /**
     * The host's real notification manager, used to cancel the rewritten notifications.
     */
    private NotificationManager notificationManager = (NotificationManager) HostContext.getContext().getSystemService("notification");
    /**
     * Last ranking from the host listener; bindListeners does nothing while this is null, and each
     * new connection is handed it.
     */
    private NotificationRankingUpdate rankingUpdate;
    private Handler handler;
    /**
     * Mirrors whether the host's listener stub appears in the enabled-listeners secure setting;
     * refreshed by updateListenerState.
     */
    private boolean listenerEnabled = false;
    private final HashMap<String, PackageChannels> channelsByPackage = new HashMap<>();
    /**
     * Listener components allowed to bind, rebuilt from scratch by refreshEnabledListeners.
     */
    private List<ComponentName> enabledListeners = new ArrayList<>();
    /**
     * Connections whose onServiceConnected has run; removed again when the service disconnects or
     * the binding dies.
     */
    private List<ListenerConnection> activeConnections = new ArrayList<>();
    /**
     * Components with a bind request issued or a rebind pending, so bindListeners does not bind
     * them twice.
     */
    private List<ComponentName> boundListeners = new ArrayList<>();
    /**
     * Guards enabledListeners, activeConnections, boundListeners and rankingUpdate updates.
     */
    private Object lock = new Object();

    public VirtualNotificationManagerService() {
        // The observer only posts message 1 to handler, so listener state is always recomputed on
        // the handler thread.
        registerSettingsObserver();
        HandlerThread thread = new HandlerThread("lite-notification-thread");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    updateListenerState();
                }
            }
        };
        // Computes the initial listener state one second after construction instead of on the
        // calling thread.
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    public static VirtualNotificationManagerService getDefault() {
        // Double creation is prevented by the class monitor; later calls return the same instance.
        synchronized (VirtualNotificationManagerService.class) {
            if (instance == null) {
                instance = new VirtualNotificationManagerService();
            }
        }
        return instance;
    }

    /**
     * Binds every enabled listener component that is neither in boundListeners nor backed by an
     * active connection. Callers hold lock. For example, with one enabled component already
     * connected, the loop finds it in activeConnections and skips it.
     */
    private void bindListeners() {
        // Nothing is bound until the host listener is enabled in settings and has delivered a
        // ranking update.
        if (!listenerEnabled) {
            return;
        }
        if (rankingUpdate == null) {
            return;
        }
        Iterator<ComponentName> iterator = this.enabledListeners.iterator();
        while (iterator.hasNext()) {
            ComponentName cn = iterator.next();
            if (cn == null) {
                continue;
            }
            boolean found = this.boundListeners.contains(cn);
            if (!found) {
                Iterator<ListenerConnection> active = this.activeConnections.iterator();
                while (active.hasNext()) {
                    ListenerConnection connection = active.next();
                    if (connection == null) {
                        continue;
                    }
                    found = cn.equals(connection.componentName);
                    if (found) break;
                }
            }
            if (found) continue;

            try {
                // The extra tells the bound service to run as user 0; the new ListenerConnection
                // records the component for later rebinds.
                HostContext.getContext().bindService(new Intent()
                                .setComponent(cn)
                                .putExtra("_calvitia_user_id_", 0),
                        new ListenerConnection(cn), Context.BIND_AUTO_CREATE);
                this.boundListeners.add(cn);
            } catch (Throwable e) {
                // A failed bind is not remembered, so the next bindListeners call tries this
                // component again.
                boundListeners.remove(cn);
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns the existing entry or creates an empty one, so the result is never null; the monitor
     * is reentrant when a caller already holds it.
     */
    private PackageChannels getOrCreatePackageChannels(String pkg) {
        PackageChannels app;
        synchronized (channelsByPackage) {
            app = channelsByPackage.get(pkg);
            if (app == null) {
                app = new PackageChannels();
                channelsByPackage.put(pkg, app);
            }
        }
        return app;
    }

    /**
     * Rebuilds enabledListeners from the listener services the virtual package manager reports.
     * Callers hold lock because the list is cleared first.
     */
    private void refreshEnabledListeners() {
        this.enabledListeners.clear();
        List<ResolveInfo> services = VirtualPackageManagerService.getDefault()
                .queryIntentServicesInternal(new Intent(
                        NotificationListenerService.SERVICE_INTERFACE), null,
                        PackageManager.GET_SERVICES,
                        0);
        if (services != null) {
            for (ResolveInfo ri : services) {
                ServiceInfo serviceInfo = ri.serviceInfo;
                if (serviceInfo == null) {
                    continue;
                }
                // A service that does not require the listener-binding permission is skipped
                // entirely.
                if (!Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE.equals(serviceInfo.permission)) {
                    continue;
                }
                // Only the Android Auto listener gets enabled
                boolean enabled = "com.google.android.projection.gearhead".equals(ri.serviceInfo.packageName);
                ComponentName component = new ComponentName(ri.serviceInfo.packageName,
                        ri.serviceInfo.name);
                // Since the list was just cleared, a false status only removes an entry that is
                // not there.
                setNotificationListenerStatusLocked(component, enabled);
            }
        }
    }

    /**
     * Returns true only when the colon-separated secure setting lists the host's
     * NotificationServiceStub component; an empty or unreadable setting yields false.
     */
    private boolean isListenerEnabledInSettings() {
        try {
            String setting = Settings.Secure.getString(HostContext.getContext().getContentResolver(),
                    "enabled_notification_listeners");
            if (!TextUtils.isEmpty(setting)) {
                return Arrays.asList(setting.split(":")).contains(new ComponentName(HostContext.getPackageName(),
                        NotificationServiceStub.class.getName())
                        .flattenToString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Unlike getOrCreatePackageChannels, this returns null for a package with no channels or
     * groups.
     */
    private PackageChannels getPackageChannels(String pkg) {
        synchronized (channelsByPackage) {
            return channelsByPackage.get(pkg);
        }
    }

    private void registerSettingsObserver() {
        HostContext.getContext().getContentResolver().registerContentObserver(Settings.Secure
                        .getUriFor("enabled_notification_listeners"), false,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        handler.obtainMessage(1).sendToTarget();
                    }
                });
    }


    /**
     * The setting is read outside lock; the listener list rebuild and binding then run together
     * under it.
     */
    private void updateListenerState() {
        this.listenerEnabled = isListenerEnabledInSettings();
        synchronized (lock) {
            refreshEnabledListeners();
            bindListeners();
        }
    }

    /**
     * Records a notification without origin values, so later origin lookups find null for orgId
     * and orgTag.
     */
    @Override
    @Deprecated
    public void addNotification(int id, String tag, String pkg, int userId) throws RemoteException {
        NotificationRecord record = new NotificationRecord(id, null, tag, null, pkg, userId);
        synchronized (recordsByPackage) {
            List<NotificationRecord> list = recordsByPackage.get(pkg);
            if (list == null) {
                list = new ArrayList<>();
                recordsByPackage.put(pkg, list);
            }
            // Equality ignores origin values, so a second add with the same id, tag, package and
            // user is dropped.
            if (!list.contains(record)) {
                list.add(record);
            }
        }
    }

    @Override
    public void addNotificationWithOrigin(int id, int orgId, String tag, String orgTag, String pkg, int userId) throws RemoteException {
            // If an equal record already exists, the new origin id and tag are not stored and the
            // first record is kept.
            NotificationRecord record = new NotificationRecord(id, orgId, tag, orgTag, pkg, userId);
            synchronized (recordsByPackage) {
                List<NotificationRecord> list = recordsByPackage.get(pkg);
                if (list == null) {
                    list = new ArrayList<>();
                    recordsByPackage.put(pkg, list);
                }
                if (!(list.contains(record))) {
                    list.add(record);
                }
            }
    }

    @Override
    public boolean areNotificationsEnabledForPackage(String pkg, int userId) throws RemoteException {
        // Builds the same key format setNotificationsEnabledForPackage stores, for example
        // "com.example.app@10".
        String key = pkg + '@' + userId;
        synchronized (disabledPackageKeys) {
            return !disabledPackageKeys.contains(key);
        }
    }

    @Override
    public void cancelAllNotifications(String pkg, int userId) throws RemoteException {
        List<NotificationRecord> records = new ArrayList<>();
        synchronized (recordsByPackage) {
            List<NotificationRecord> list = recordsByPackage.get(pkg);
            if (list != null) {
                // Walks backwards so removing at index does not shift entries not yet visited; for
                // example with three records, removing index 2 leaves indexes 0 and 1 intact.
                for (int index = list.size() - 1; index >= 0; index--) {
                    NotificationRecord item = list.get(index);
                    if ((item.userId == userId)) {
                        records.add(item);
                        list.remove(index);
                    }
                }
            }
        }
        // Cancellation runs after the monitor is released, using the rewritten tag and id stored
        // in each record.
        for (NotificationRecord record : records) {
            notificationManager.cancel(record.tag, record.id);
        }
    }

    @Override
    public void createNotificationChannelGroups(String pkg, List list) throws RemoteException {
        // Null or empty input is only logged; no entry is created for the package.
        if ((list == null || pkg == null || list.isEmpty())) {
            AppLogger.w("create failed, list is null or pkg is null");
            return;
        }
        // The entry is found and filled under one lock, so a delete of its last channel cannot
        // drop it in between.
        synchronized (channelsByPackage) {
            PackageChannels app = getOrCreatePackageChannels(pkg);
            if (app == null) {
                AppLogger.w("create failed");
                return;
            }
            app.channelGroups.addAll(list);
        }
    }

    @Override
    public void createNotificationChannels(String pkg, List list) throws RemoteException {
        if (list == null || pkg == null || list.isEmpty()) {
            AppLogger.w("create failed, list is null or pkg is null");
            return;
        }
        // Holding the map monitor across lookup and fill keeps a concurrent delete from removing
        // the entry before ids are added.
        synchronized (channelsByPackage) {
            PackageChannels app = getOrCreatePackageChannels(pkg);
            if (app == null) {
                AppLogger.w("create failed");
            } else {
                app.channels.addAll(list);
            }
        }
    }

    @Override
    public int dealNotificationId(int id, String pkg, String tag, int userId) throws RemoteException {
        // Host-owned notifications keep their id; others get a hash of "id_pkg", for example id 5
        // of "com.example.app" hashes the string "5_com.example.app".
        if ((!TextUtils.equals(HostContext.getPackageName(), pkg))) {
            return (id + "_" + pkg).hashCode();
        }
        return id;
    }

    @Override
    public String dealNotificationTag(int id, String pkg, String tag, int userId) throws RemoteException {
        if (TextUtils.equals(HostContext.getPackageName(), pkg)) {
            return tag;
        }
        if (tag != null && tag.startsWith(TAG_PREFIX)) {
            return tag;
        }
        if (tag != null) {
            return TAG_PREFIX + pkg + ":" + tag + "@" + userId;
        }
        return null;
    }

    @Override
    public boolean deleteNotificationChannel(String pkg, String channelId) throws RemoteException {
        // The entry is fetched before taking the monitor; the removal check below then runs under
        // it.
        PackageChannels app = getPackageChannels(pkg);
        if (app == null) {
            return false;
        }
        synchronized (channelsByPackage) {
            boolean removed = app.channels.contains(channelId);
            if (removed) {
                app.channels.remove(channelId);
            }
            // An entry left with no channels and no groups is dropped, so getPackageChannels
            // returns null for this package afterwards.
            if (app.channels.isEmpty() && app.channelGroups.isEmpty()) {
                channelsByPackage.remove(pkg);
            }
            return removed;
        }
    }

    @Override
    public boolean deleteNotificationChannelGroup(String pkg, String groupId) throws RemoteException {
        PackageChannels app = getPackageChannels(pkg);
        if (app == null) {
            return false;
        }
        synchronized (channelsByPackage) {
            boolean removed = app.channelGroups.contains(groupId);
            if (removed) {
                app.channelGroups.remove(groupId);
            }
            // Same cleanup as channel deletion: the package entry goes once both sets are empty.
            if (app.channels.isEmpty() && app.channelGroups.isEmpty()) {
                channelsByPackage.remove(pkg);
            }
            return removed;
        }
    }

    @Override
    public List getAllListeners() throws RemoteException {
        // An entry can be null when its connection came up before any ranking update was
        // available.
        List<IBinder> binders = new ArrayList<>();
        synchronized (lock) {
            for (ListenerConnection active : activeConnections) {
                binders.add(active.binder);
            }
        }
        return binders;

    }

    @Override
    public String getAvaliableNotificationListeners() throws RemoteException {
        synchronized (lock) {
            // Returns an empty string while the host listener is disabled, even if
            // enabledListeners is non-empty.
            if (!listenerEnabled) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            // Joins flattened names with colons, the same format as the secure setting; two
            // components give "a/.X:b/.Y".
            for (ComponentName cn : enabledListeners) {
                if (!(builder.length() == 0)) {
                    builder.append(":");
                }
                builder.append(cn.flattenToString());
            }
            return builder.toString();
        }
    }

    @Override
    public ParceledList getNotificationChannelGroupsForPackage(String pkg, boolean includeDeleted) throws RemoteException {
        // Returns null when the package has no entry, and a copy of the group ids otherwise;
        // includeDeleted is not consulted.
        PackageChannels app = getPackageChannels(pkg);
        if (app == null)
            return null;
        List<String> channelGroups = new ArrayList<>();
        synchronized (channelsByPackage) {
            channelGroups.addAll(app.channelGroups);
            return new ParceledList<>(channelGroups);
        }

    }

    @Override
    public ParceledList getNotificationChannelsForPackage(String pkg, boolean includeDeleted) throws RemoteException {
        // Returns null when the package has no entry, and a copy of the channel ids otherwise;
        // includeDeleted is not consulted.
        PackageChannels app = getPackageChannels(pkg);
        if (app == null)
            return null;
        List<String> channels = new ArrayList<>();
        synchronized (channelsByPackage) {
            channels.addAll(app.channels);
            return new ParceledList<>(channels);
        }

    }

    @Override
    public int getOrgNotificationId(int id, String tag, String pkg, int userId) throws RemoteException {
        // The probe carries no origin values; equality on id, tag, package and user finds the
        // stored record.
        NotificationRecord record = new NotificationRecord(id, null, tag, null, pkg, userId);
        synchronized (recordsByPackage) {
            List<NotificationRecord> list = recordsByPackage.get(pkg);
            if (list != null) {
                for (NotificationRecord item : list) {
                    if (item.equals(record)) {
                        return item.orgId;
                    }
                }
            }
        }
        // Throws NullPointerException when no record matches instead of returning a default id.
        throw new NullPointerException("Notification not founded id:" + id + " tag:" + tag);
    }

    @Override
    public String getOrgNotificationTag(int id, String tag, String pkg, int userId) throws RemoteException {
        // Returns null both when nothing matches and when the match was recorded without an origin
        // tag.
        NotificationRecord record = new NotificationRecord(id, null, tag, null, pkg, userId);
        synchronized (recordsByPackage) {
            List<NotificationRecord> list = recordsByPackage.get(pkg);
            if (list != null) {
                for (NotificationRecord item : list) {
                    if (item.equals(record)) {
                        return item.orgTag;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public boolean isNotificationListenerAccessGranted(ComponentName cn) throws RemoteException {
        // Access is granted only while the host listener is enabled and the component is in the
        // current enabled list.
        if (!listenerEnabled) {
            return false;
        }
        if (cn == null) {
            return false;
        }
        synchronized (lock) {
            return enabledListeners.contains(cn);
        }
    }

    @Override
    public void onListenerConnected(NotificationRankingUpdate ranking) throws RemoteException {
        // A new ranking update can unblock bindListeners, which returns early while rankingUpdate
        // is null.
        synchronized (lock) {
            rankingUpdate = ranking;
            bindListeners();
        }
    }

    /**
     * Deletes the host's channels that NotificationChannelHelper attributes to the package, only
     * on Android O or later; errors are logged and swallowed.
     */
    public void onPackageUninstalled(String pkg) {
        try {
            ArrayList<String> channels = new ArrayList<>();
            if (SystemVersionUtils.isAndroidO()) {
                List<NotificationChannel> list = HostNotificationManager.get().getNotificationChannels();
                if (list != null) {
                    for (NotificationChannel nc : list) {
                        String id = nc.getId();
                        if (NotificationChannelHelper.isChannelOfPackage(pkg, id)) {
                            channels.add(id);
                        }
                    }
                }
                // Ids are collected first and deleted afterwards, so deletion never runs while the
                // host channel list is being walked.
                for (String id : channels) {
                    HostNotificationManager.get().deleteNotificationChannel(id);
                }
            }
            // Long lists are logged by their size only
            Object deleted = channels.size() > 10 ? channels.size() : channels;
            AppLogger.i("NotificationManager onPackageUninstalled [" + pkg + "] delete notification channels = " + deleted);
        } catch (Exception ex) {
            AppLogger.e(ex);
        }
    }

    /**
     * Callers hold lock; removal drops the first matching entry only.
     */
    public void setNotificationListenerStatusLocked(ComponentName name, boolean status) {
        if (status) {
            enabledListeners.add(name);
        } else {
            enabledListeners.remove(name);
        }
    }

    @Override
    public void setNotificationsEnabledForPackage(String pkg, int userId, boolean enabled) throws RemoteException {
        // The checks keep each key at most once, so a single enable call fully re-enables the
        // package.
        String key = pkg + '@' + userId;
        synchronized (disabledPackageKeys) {
            if (enabled) {
                if (disabledPackageKeys.contains(key)) {
                    disabledPackageKeys.remove(key);
                }
            } else if (!disabledPackageKeys.contains(key)) {
                disabledPackageKeys.add(key);
            }
        }
    }

    /**
     * Channel and group ids per package; sets ignore duplicate ids from repeated create calls.
     */
    static class PackageChannels {
        public Set<String> channels = new HashSet<>();
        public Set<String> channelGroups = new HashSet<>();
    }

    /**
     * Tracks one bind request for a listener component, holding the listener binder once
     * connected.
     */
    private class ListenerConnection implements ServiceConnection {
        ComponentName componentName;
        IBinder binder = null;

        public ListenerConnection(ComponentName name) {
            this.componentName = name;
        }

        /**
         * Uses a fresh ServiceConnection for each rebind instead of reusing this one.
         */
        private void rebindService() {
            HostContext.getContext().bindService(new Intent()
                            .setComponent(componentName)
                            .putExtra("_calvitia_user_id_", 0),
                    new ListenerConnection(componentName), Context.BIND_AUTO_CREATE);
        }

        @Override
        public void onBindingDied(ComponentName componentName) {
            synchronized (VirtualNotificationManagerService.this.lock) {
                // Removing then re-adding the component keeps it marked in boundListeners while
                // the rebind is pending, so bindListeners does not start a second bind during the
                // 3.5 second delay.
                VirtualNotificationManagerService.this.boundListeners.remove(this.componentName);
                try {
                    // Unbinding is attempted only for a connection that received a binder.
                    if ((this.binder != null)) {
                        HostContext.getContext().unbindService(this);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if ((!VirtualNotificationManagerService.this.boundListeners.contains(this.componentName))) {
                    VirtualNotificationManagerService.this.boundListeners.add(this.componentName);
                    VirtualNotificationManagerService.this.handler.postDelayed(() -> rebindService(), 3500L);
                }

                VirtualNotificationManagerService.this.activeConnections.remove(this);
                // The enabled list is rebuilt, but bindListeners is not called here; the delayed
                // rebind handles this component.
                VirtualNotificationManagerService.this.refreshEnabledListeners();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (VirtualNotificationManagerService.this.lock) {
                try {
                    INotificationListener listener = INotificationListener.Stub.asInterface(service);

                    // The connection counts as active even when no binder is stored because
                    // rankingUpdate was still null.
                    VirtualNotificationManagerService.this.activeConnections.add(this);
                    if ((listener != null)) {
                        if (VirtualNotificationManagerService.this.rankingUpdate != null) {
                            binder = listener.asBinder();
                            // Hands the listener the current ranking right away so it starts in
                            // the same state as the host listener.
                            listener.onListenerConnected(rankingUpdate);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            synchronized (VirtualNotificationManagerService.this.lock) {
                // Dropping the component from boundListeners lets a later bindListeners call bind
                // it again.
                VirtualNotificationManagerService.this.boundListeners.remove(this.componentName);
                VirtualNotificationManagerService.this.activeConnections.remove(this);
                VirtualNotificationManagerService.this.refreshEnabledListeners();
            }
        }
    }

    /**
     * Maps a rewritten notification id and tag back to the package's own id and tag.
     */
    private static class NotificationRecord {
        String pkg;
        String tag;
        String orgTag;
        /**
         * Boxed so records created without an origin can hold null.
         */
        Integer orgId;
        int id;
        int userId;

        NotificationRecord(int id, Integer orgId, String tag, String orgTag, String pkg, int userId) {
            this.id = id;
            this.orgId = orgId;
            this.tag = tag;
            this.orgTag = orgTag;
            this.pkg = pkg;
            this.userId = userId;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof NotificationRecord) {
                NotificationRecord other = (NotificationRecord) obj;
                return other.id == id
                        && TextUtils.equals(other.tag, tag)
                        && TextUtils.equals(pkg, other.pkg)
                        && other.userId == userId;
            }
            return super.equals(obj);
        }
    }
}
