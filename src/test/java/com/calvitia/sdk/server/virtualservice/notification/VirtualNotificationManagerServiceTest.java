/*
 * Exercises VirtualNotificationManagerService: how guest notification ids and tags are rewritten
 * for the host and mapped back to their originals per package and user, how cancelAllNotifications
 * clears one package and user from the host NotificationManager, and how channels, groups and the
 * enabled flag are kept per package. The last test installs a listener APK. It shows that the
 * guest's NotificationListenerService is bound only once the host's own listener has notification
 * access, and bound again after its binding dies. The service works on its own handler looper, so
 * that test idles both that looper and the main looper to let it act.
 */
package com.calvitia.sdk.server.virtualservice.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.INotificationListener;
import android.service.notification.NotificationListenerService;
import android.service.notification.NotificationRankingUpdate;

import com.calvitia.sdk.context.HostContext;
import com.calvitia.sdk.proxy.NotificationServiceStub;
import com.calvitia.sdk.server.virtualservice.pm.VirtualPackageManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VirtualNotificationManagerServiceTest {
    static final String GUEST = "com.calvitia.test.guest";
    /**
     * Package of the listener APK installed in the last test.
     */
    static final String LISTENER = "com.google.android.projection.gearhead";
    /**
     * Host package name; its notifications pass through without rewriting.
     */
    private String host;

    /** The guest package's listener service, as the guest app would write it. */
    public static class GuestListener extends NotificationListenerService {
        /**
         * Counts onListenerConnected calls, so a later reconnect shows as 2.
         */
        int connected;

        @Override
        public void onListenerConnected() {
            connected++;
        }
    }

    @Before
    public void setUp() {
        HostContext.attach(RuntimeEnvironment.getApplication());
        // Both singletons are cleared so getDefault builds instances for this test's application
        // instead of returning one from an earlier test.
        ReflectionHelpers.setStaticField(VirtualPackageManagerService.class, "instance", null);
        ReflectionHelpers.setStaticField(VirtualNotificationManagerService.class, "instance", null);
        host = HostContext.getPackageName();
    }

    @Test
    public void recordsKeepOriginalsAndGuestIdsAndTagsAreRewritten() throws Exception {
        VirtualNotificationManagerService service = new VirtualNotificationManagerService();
        // The guest id becomes the hash of "<id>_<package>", here
        // ("5_com.calvitia.test.guest").hashCode().
        int id = service.dealNotificationId(5, GUEST, "t", 0);
        String tag = service.dealNotificationTag(5, GUEST, "t", 0);
        assertEquals(("5_" + GUEST).hashCode(), id);
        // The tag becomes "_my_tag_pf@" + package + ":" + tag + "@" + user, so it names its
        // package and user.
        assertEquals("_my_tag_pf@" + GUEST + ":t@0", tag);
        // An already rewritten tag comes back unchanged rather than wrapped twice, and a null tag
        // stays null.
        assertEquals(tag, service.dealNotificationTag(5, GUEST, tag, 0));
        assertNull(service.dealNotificationTag(5, GUEST, null, 0));
        // The host's own id and tag are left as they are.
        assertEquals(5, service.dealNotificationId(5, host, "t", 0));
        assertEquals("t", service.dealNotificationTag(5, host, "t", 0));

        // Three records share the rewritten id and tag; the lookups below show that for this
        // package and user 0 the first one, with original 5 and "t", is returned, while user 1
        // keeps its own record.
        service.addNotificationWithOrigin(id, 5, tag, "t", GUEST, 0);
        service.addNotificationWithOrigin(id, 6, tag, "other", GUEST, 0);
        service.addNotificationWithOrigin(id, 7, tag, "user1", GUEST, 1);
        // Recorded without an origin, so its original tag reads as null.
        service.addNotification(9, null, GUEST, 0);
        assertEquals(5, service.getOrgNotificationId(id, tag, GUEST, 0));
        assertEquals("t", service.getOrgNotificationTag(id, tag, GUEST, 0));
        assertEquals("user1", service.getOrgNotificationTag(id, tag, GUEST, 1));
        assertNull(service.getOrgNotificationTag(9, null, GUEST, 0));
        // A package with no records gives a null tag, while an unknown id and tag make
        // getOrgNotificationId throw a NullPointerException whose message names them.
        assertNull(service.getOrgNotificationTag(id, tag, "com.calvitia.test.none", 0));
        try {
            service.getOrgNotificationId(1, "x", GUEST, 0);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("Notification not founded id:1 tag:x", expected.getMessage());
        }
    }

    @Test
    public void cancelAllCancelsThatPackagesNotificationsOfThatUserOnTheHost() throws Exception {
        VirtualNotificationManagerService service = new VirtualNotificationManagerService();
        Context context = HostContext.getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        // Guest as user 0, guest as user 1, and a second package as user 0, each posted under its
        // rewritten id and tag.
        String[][] posts = {{GUEST, "0"}, {GUEST, "1"}, {"com.calvitia.test.other", "0"}};
        for (String[] post : posts) {
            int user = Integer.parseInt(post[1]);
            int id = service.dealNotificationId(1, post[0], "t", user);
            String tag = service.dealNotificationTag(1, post[0], "t", user);
            // Posted straight to the host manager, in the form the service's rewriting produces.
            nm.notify(tag, id, notification);
            service.addNotificationWithOrigin(id, 1, tag, "t", post[0], user);
        }
        // Only the guest's user 0 notification goes; the guest's user 1 post and the other
        // package's remain, two in all.
        service.cancelAllNotifications(GUEST, 0);
        assertNull(shadowOf(nm).getNotification(service.dealNotificationTag(1, GUEST, "t", 0), service.dealNotificationId(1, GUEST, "t", 0)));
        assertNotNull(shadowOf(nm).getNotification(service.dealNotificationTag(1, GUEST, "t", 1), service.dealNotificationId(1, GUEST, "t", 1)));
        assertEquals(2, shadowOf(nm).size());
    }

    @Test
    public void channelsGroupsAndEnabledStateAreKeptPerPackage() throws Exception {
        VirtualNotificationManagerService service = new VirtualNotificationManagerService();
        service.createNotificationChannels(GUEST, Arrays.asList("news", "chat"));
        service.createNotificationChannelGroups(GUEST, Arrays.asList("social"));
        // An empty channel list stores nothing, so the query for that package gives null rather
        // than an empty list.
        service.createNotificationChannels("com.calvitia.test.other", Arrays.asList());
        assertEquals(2, service.getNotificationChannelsForPackage(GUEST, false).getList().size());
        assertEquals(Arrays.asList("social"), service.getNotificationChannelGroupsForPackage(GUEST, false).getList());
        assertNull(service.getNotificationChannelsForPackage("com.calvitia.test.other", false));
        // Deleting reports true only the first time.
        assertTrue(service.deleteNotificationChannel(GUEST, "news"));
        assertFalse(service.deleteNotificationChannel(GUEST, "news"));
        assertEquals(Arrays.asList("chat"), service.getNotificationChannelsForPackage(GUEST, false).getList());
        assertTrue(service.deleteNotificationChannel(GUEST, "chat"));
        assertTrue(service.deleteNotificationChannelGroup(GUEST, "social"));
        // With both channels and the group deleted, the guest's query gives null again, like a
        // package that never made any.
        assertNull(service.getNotificationChannelsForPackage(GUEST, false));
        assertFalse(service.deleteNotificationChannelGroup(GUEST, "social"));

        // Enabled unless turned off, per package and user: disabling user 0 twice leaves user 1
        // enabled, and enabling again restores user 0.
        assertTrue(service.areNotificationsEnabledForPackage(GUEST, 0));
        service.setNotificationsEnabledForPackage(GUEST, 0, false);
        service.setNotificationsEnabledForPackage(GUEST, 0, false);
        assertFalse(service.areNotificationsEnabledForPackage(GUEST, 0));
        assertTrue(service.areNotificationsEnabledForPackage(GUEST, 1));
        service.setNotificationsEnabledForPackage(GUEST, 0, true);
        assertTrue(service.areNotificationsEnabledForPackage(GUEST, 0));
    }

    @Test
    public void grantedHostListenerConnectsTheGuestListener() throws Exception {
        // The listener APK declares the guest listener component cn.
        assertTrue(VirtualPackageManagerService.getDefault().installPackageFromConfig(
                new File("target/test-apks/listener.apk").getAbsolutePath(), "", null).isSuccess());
        ComponentName cn = new ComponentName(LISTENER, LISTENER + ".GuestListener");
        GuestListener guest = Robolectric.setupService(GuestListener.class);
        // bindService for cn connects to GuestListener's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(cn, guest.onBind(new Intent()));
        VirtualNotificationManagerService service = VirtualNotificationManagerService.getDefault();
        // The service's handler runs on its own looper, reached by reflection so the test can idle
        // it.
        Looper serviceLooper = ((Handler) ReflectionHelpers.getField(service, "handler")).getLooper();
        // Lets messages the service delayed on its looper come due before it is idled.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(serviceLooper).idle();
        // Without notification access for the host, no guest listener is available or granted.
        assertEquals("", service.getAvaliableNotificationListeners());
        assertFalse(service.isNotificationListenerAccessGranted(cn));

        // the system connects the host's listener and hands it a ranking
        NotificationServiceStub hostListener = Robolectric.setupService(NotificationServiceStub.class);
        INotificationListener.Stub.asInterface(hostListener.onBind(new Intent()))
                .onListenerConnected(new NotificationRankingUpdate(new NotificationListenerService.Ranking[0]));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        // the user grants the host notification access
        Settings.Secure.putString(HostContext.getContext().getContentResolver(), "enabled_notification_listeners",
                new ComponentName(host, NotificationServiceStub.class.getName()).flattenToString());
        shadowOf(serviceLooper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The guest listener is now bound and connected once, reported as available and granted,
        // and its binder is the one listener held.
        assertEquals(1, guest.connected);
        assertEquals(cn.flattenToString(), service.getAvaliableNotificationListeners());
        assertTrue(service.isNotificationListenerAccessGranted(cn));
        assertEquals(Arrays.asList(guest.onBind(null)), service.getAllListeners());

        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
        // A disconnect drops the guest's binder from the listener list at once.
        connection.onServiceDisconnected(cn);
        assertTrue(service.getAllListeners().isEmpty());
        // After the binding dies the service binds again; 3500 ms of clock time is enough for that
        // rebind, which connects the guest a second time.
        connection.onBindingDied(cn);
        ShadowSystemClock.advanceBy(Duration.ofMillis(3500));
        shadowOf(serviceLooper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, guest.connected);
        assertEquals(1, service.getAllListeners().size());
    }
}
