/*
 * Runs VirtualPackageManagerService against APK files the build makes from test manifests. Each
 * test starts from a fresh singleton with the guest and companion packages installed in setUp. The
 * tests check package and component queries, intent and provider resolution through the manifests'
 * filters, the uid that guest and companion share apart from the listener package, and signatures
 * and declared permissions. They also check that a new instance rebuilds the same state from disk,
 * and what uninstalling and clearing user data remove. Install and uninstall outcomes are read
 * back from the broadcasts the host application sent, through the events helper.
 */
package com.calvitia.sdk.server.virtualservice.pm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.calvitia.sdk.context.HostContext;
import com.calvitia.sdk.context.HostEnvironment;
import com.calvitia.sdk.context.IntentActionCompat;
import com.calvitia.sdk.model.InstallConfig;
import com.calvitia.sdk.model.ResultParcel;
import com.calvitia.sdk.server.EventDispatcher;
import com.calvitia.sdk.server.customservice.config.ConfigurationManagerService;
import com.calvitia.sdk.server.virtualservice.job.LiteJobSchedulerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VirtualPackageManagerServiceTest {
    static final String GUEST = "com.calvitia.test.guest";
    static final String COMPANION = "com.calvitia.test.companion";
    /**
     * Package of the listener APK, which some tests install as a third package outside the guest's
     * shared user.
     */
    static final String LISTENER = "com.google.android.projection.gearhead";
    static final String PERMISSION = "com.calvitia.test.permission.READ";
    static final String GROUP = "com.calvitia.test.group.DATA";
    private VirtualPackageManagerService pm;

    /** An APK the build made from src/test/apk/[name]/AndroidManifest.xml. */
    static String apk(String name) {
        // Relative to the working directory, so tests must run where the build put these files.
        return new File("target/test-apks/" + name + ".apk").getAbsolutePath();
    }

    @Before
    public void setUp() {
        HostContext.attach(RuntimeEnvironment.getApplication());
        // Cleared so getDefault builds a new instance for this test's application.
        ReflectionHelpers.setStaticField(VirtualPackageManagerService.class, "instance", null);
        // The configuration subscribes the three event numbers the tests later look for among the
        // broadcasts.
        ConfigurationManagerService.Configuration configuration = new ConfigurationManagerService.Configuration();
        configuration.getSubscribedEvents().addAll(Arrays.asList(1000, 1001, 1002));
        ConfigurationManagerService.getDefault().setConfiguration(configuration);
        pm = VirtualPackageManagerService.getDefault();
        // The config JSON names the installer and carries extraJson, whose "channel" entry later
        // appears in the install event's bundle.
        assertTrue(pm.installPackageFromConfig(apk("guest"),
                "{\"installerPackageName\":\"" + COMPANION + "\",\"extraJson\":{\"channel\":\"store\"}}", null).isSuccess());
        assertTrue(pm.installPackage(apk("companion"), new InstallConfig.Builder().build(), null).isSuccess());
    }

    /**
     * Keeps the data bundles of broadcasts for one event number in send order; an intent without
     * the event extra reads as 0 and is skipped.
     */
    private List<Bundle> events(int event) {
        List<Bundle> result = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (EventDispatcher.ACTION_EVENT.equals(intent.getAction()) && intent.getIntExtra(EventDispatcher.EXTRA_EVENT, 0) == event) {
                result.add(intent.getBundleExtra(EventDispatcher.EXTRA_DATA));
            }
        }
        return result;
    }

    private static String name(ResolveInfo info) {
        // Gives the name of whichever component info the match filled in, activity first, then
        // service, then provider.
        return (info.activityInfo != null ? info.activityInfo : info.serviceInfo != null ? info.serviceInfo : info.providerInfo).name;
    }

    @Test
    public void installedApkAnswersPackageQueries() throws Exception {
        // Names come back in install order, guest before companion.
        assertEquals(Arrays.asList(GUEST, COMPANION), pm.getInstalledPackageNames());
        assertEquals(2, pm.getInstalledPackages(0).getList().size());
        PackageInfo info = pm.getPackageInfo(GUEST, PackageManager.GET_ACTIVITIES | PackageManager.GET_PROVIDERS);
        assertEquals(3, info.versionCode);
        assertEquals(GUEST + ".MainActivity", info.activities[0].name);
        // The provider's two declared authorities come back as one string joined by ';'.
        assertArrayEquals(new String[]{"com.calvitia.test.one;com.calvitia.test.two"}, new String[]{info.providers[0].authority});
        // sourceDir names an APK file that exists on disk.
        assertTrue(new File(pm.getApplicationInfo(GUEST, 0).sourceDir).isFile());
        assertNotNull(pm.getActivityInfo(new ComponentName(GUEST, GUEST + ".MainActivity"), 0, 0));
        assertNotNull(pm.getServiceInfo(new ComponentName(GUEST, GUEST + ".SyncService"), 0, 0));
        assertNotNull(pm.getReceiverInfo(new ComponentName(GUEST, GUEST + ".PingReceiver"), 0, 0));
        assertNotNull(pm.getProviderInfo(new ComponentName(GUEST, GUEST + ".DataProvider"), 0, 0));
        assertTrue(pm.isPackageInstalled(GUEST));
        assertFalse(pm.isPackageInstalled("com.calvitia.test.none"));
        assertEquals(COMPANION, pm.getInstallerPackageName(GUEST));

        // The first event 1000 bundle carries package name, installer and the extraJson entry.
        Bundle installed = events(1000).get(0);
        assertEquals(GUEST, installed.getString("package_name"));
        assertEquals(COMPANION, installed.getString("installer_package_name"));
        assertEquals("store", installed.getString("channel"));
        // The very first broadcast is for the guest's package: data URI.
        assertEquals(Uri.parse("package:" + GUEST), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());

        // A path with no APK fails with INSTALL_FAILED_INVALID_URI, and the event 1001 bundle
        // carries that same code.
        ResultParcel failed = pm.installPackageFromConfig(apk("none"), "", null);
        assertEquals(PackageManager.INSTALL_FAILED_INVALID_URI, failed.getCode());
        assertEquals(failed.getCode(), events(1001).get(0).getInt("code"));
    }

    @Test
    public void intentsResolveThroughTheComponentsFilters() throws Exception {
        // Only the guest's MainActivity is a launcher.
        List<ResolveInfo> launchers = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        assertEquals(1, launchers.size());
        assertEquals(GUEST + ".MainActivity", name(launchers.get(0)));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("guest:item"));
        // The guest: scheme matches two activities with MATCH_DEFAULT_ONLY and resolveIntent picks
        // the companion's ViewActivity, while an http URI matches none.
        assertEquals(2, pm.queryIntentActivities(view, PackageManager.MATCH_DEFAULT_ONLY).size());
        assertEquals(COMPANION + ".ViewActivity", name(pm.resolveIntent(view, null, 0, 0)));
        assertTrue(pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://item")), 0).isEmpty());
        assertEquals(GUEST + ".SyncService", name(pm.queryIntentServices(new Intent("com.calvitia.test.action.SYNC"), null, 0, 0).getList().get(0)));
        assertEquals(GUEST + ".PingReceiver", name(pm.queryIntentReceivers(new Intent("com.calvitia.test.action.PING"), null, 0, 0).getList().get(0)));
        assertEquals(GUEST + ".DataProvider", name(pm.queryIntentContentProviders(new Intent("com.calvitia.test.action.DATA"), null, 0, 0).getList().get(0)));
        // Either authority of the guest's provider resolves to it.
        assertEquals(GUEST + ".DataProvider", pm.resolveContentProvider("com.calvitia.test.two", 0, 0).name);
        assertEquals(GUEST + ".DataProvider", pm.resolveContentProvider("com.calvitia.test.one", 0, 0).name);
        // each provider once, with its own package, the higher initOrder first
        List<ProviderInfo> all = pm.queryContentProviders(null, 0, 0).getList();
        assertEquals(2, all.size());
        assertEquals(COMPANION + ".NotesProvider", all.get(0).name);
        assertEquals(COMPANION, all.get(0).applicationInfo.packageName);
        assertEquals(GUEST, all.get(1).applicationInfo.packageName);
        // Filtering by process name and uid leaves only the guest's provider.
        List<ProviderInfo> guests = pm.queryContentProviders(GUEST, pm.getPackageUid(GUEST, 0, 0), 0).getList();
        assertEquals(1, guests.size());
        assertEquals(GUEST + ".DataProvider", guests.get(0).name);

        Intent launch = pm.getLaunchIntentForPackage(GUEST);
        assertEquals(new ComponentName(GUEST, GUEST + ".MainActivity"), launch.getComponent());
        // The launch intent carries only FLAG_ACTIVITY_NEW_TASK; the companion, with no launcher
        // activity, gets none.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launch.getFlags());
        assertNull(pm.getLaunchIntentForPackage(COMPANION));

        ComponentName main = new ComponentName(GUEST, GUEST + ".MainActivity");
        // A disabled MainActivity gives no launch intent, yet MATCH_DISABLED_COMPONENTS still
        // returns it.
        pm.setComponentEnabledSetting(main, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0, 0);
        try {
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(main, 0));
            assertNull(pm.getLaunchIntentForPackage(GUEST));
            assertEquals(1, pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).setPackage(GUEST),
                    PackageManager.MATCH_DISABLED_COMPONENTS).size());
        } finally {
            // Restored in finally so a failed assertion cannot leave the activity disabled.
            pm.setComponentEnabledSetting(main, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0, 0);
        }
        assertNotNull(pm.getLaunchIntentForPackage(GUEST));
    }

    @Test
    public void sharedUserUidsSignaturesAndPermissions() throws Exception {
        assertTrue(pm.installPackageFromConfig(apk("listener"), "", null).isSuccess());
        // Guest and companion share one uid through the shared user, which the listener package
        // does not join.
        int uid = pm.getPackageUid(GUEST, 0, 0);
        int otherUid = pm.getPackageUid(LISTENER, 0, 0);
        assertEquals(uid, pm.getPackageUid(COMPANION, 0, 0));
        assertNotEquals(uid, otherUid);
        // The shared uid lists both packages in no fixed order, so sets are compared.
        assertEquals(new HashSet<>(Arrays.asList(GUEST, COMPANION)), new HashSet<>(Arrays.asList(pm.getPackagesForUid(uid))));
        assertEquals(LISTENER, pm.getNameForUid(otherUid));
        assertEquals(uid, pm.getUidForSharedUser("com.calvitia.test.shared"));
        // An unknown package has uid -1.
        assertEquals(-1, pm.getPackageUid("com.calvitia.test.none", 0, 0));

        // Guest and companion match, the listener does not, and an unknown package is reported as
        // such; the two uids also give no match.
        assertEquals(PackageManager.SIGNATURE_MATCH, pm.checkSignatures(GUEST, COMPANION));
        assertEquals(PackageManager.SIGNATURE_NO_MATCH, pm.checkSignatures(GUEST, LISTENER));
        assertEquals(PackageManager.SIGNATURE_UNKNOWN_PACKAGE, pm.checkSignatures(GUEST, "com.calvitia.test.none"));
        assertEquals(PackageManager.SIGNATURE_NO_MATCH, pm.checkUidSignatures(uid, otherUid));

        assertEquals(GROUP, pm.getPermissionInfo(PERMISSION, 0).group);
        assertEquals(GROUP, pm.getPermissionGroupInfo(GROUP, 0).name);
        // The permission is granted to the guest but not the companion, although they share a uid,
        // so the check goes by package.
        assertEquals(PackageManager.PERMISSION_GRANTED, pm.checkPermission(PERMISSION, GUEST, 0));
        assertEquals(PackageManager.PERMISSION_DENIED, pm.checkPermission(PERMISSION, COMPANION, 0));
    }

    @Test
    public void newServiceFindsTheInstalledPackagesAgain() {
        // Built without the singleton, so everything it reports is read back from what the
        // installs left on disk: packages, version, shared uid, provider authorities and
        // installer.
        VirtualPackageManagerService restarted = new VirtualPackageManagerService();
        assertEquals(new HashSet<>(Arrays.asList(GUEST, COMPANION)), new HashSet<>(restarted.getInstalledPackageNames()));
        assertEquals(3, restarted.getPackageInfo(GUEST, 0).versionCode);
        assertEquals(pm.getPackageUid(GUEST, 0, 0), restarted.getPackageUid(COMPANION, 0, 0));
        assertEquals(GUEST + ".DataProvider", restarted.resolveContentProvider("com.calvitia.test.two", 0, 0).name);
        assertEquals(COMPANION, restarted.getInstallerPackageName(GUEST));
    }

    @Test
    public void uninstallDropsThePackageAndCleansUp() throws Exception {
        assertTrue(pm.installPackageFromConfig(apk("listener"), "", null).isSuccess());
        int uid = pm.getPackageUid(GUEST, 0, 0);
        int otherUid = pm.getPackageUid(LISTENER, 0, 0);
        // Each key file name starts with its owning uid: one for the shared uid, one for the
        // listener's.
        File keystore = new File(HostEnvironment.getRootDir(), "keystore");
        keystore.mkdirs();
        assertTrue(new File(keystore, uid + "_USRPKEY_a").createNewFile());
        assertTrue(new File(keystore, otherUid + "_USRPKEY_b").createNewFile());
        NotificationManager nm = (NotificationManager) HostContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Host channel ids begin with the package name and '@'.
        nm.createNotificationChannel(new NotificationChannel(GUEST + "@news", "News", NotificationManager.IMPORTANCE_DEFAULT));
        nm.createNotificationChannel(new NotificationChannel(COMPANION + "@news", "News", NotificationManager.IMPORTANCE_DEFAULT));
        LiteJobSchedulerService jobs = LiteJobSchedulerService.getDefault();
        // One pending job under each uid.
        jobs.schedule(uid, new JobInfo.Builder(1, new ComponentName(GUEST, "a.Job")).setMinimumLatency(60000).build());
        jobs.schedule(otherUid, new JobInfo.Builder(1, new ComponentName(LISTENER, "b.Job")).setMinimumLatency(60000).build());

        // Both uninstall paths are used; uninstalling the listener a second time reports false.
        assertTrue(pm.uninstallPackageFromConfig(GUEST, (String) null).isSuccess());
        assertTrue(pm.uninstallPackage(LISTENER, false));
        assertFalse(pm.uninstallPackage(LISTENER, false));

        // The guest is gone from every query, including its permission and group; the shared uid
        // now lists only the companion, and the listener's uid has no name left.
        assertEquals(Arrays.asList(COMPANION), pm.getInstalledPackageNames());
        assertNull(pm.getPackageInfo(GUEST, 0));
        assertNull(pm.resolveContentProvider("com.calvitia.test.one", 0, 0));
        assertTrue(pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0).isEmpty());
        assertNull(pm.getPermissionInfo(PERMISSION, 0));
        assertNull(pm.getPermissionGroupInfo(GROUP, 0));
        assertEquals(PackageManager.PERMISSION_DENIED, pm.checkPermission(PERMISSION, GUEST, 0));
        assertArrayEquals(new String[]{COMPANION}, pm.getPackagesForUid(uid));
        assertEquals(COMPANION, pm.getNameForUid(uid));
        assertNull(pm.getNameForUid(otherUid));
        // The guest's app directory is deleted, and a new instance finds only the companion on
        // disk.
        assertFalse(HostEnvironment.getDataAppDir(GUEST).exists());
        assertEquals(Arrays.asList(COMPANION), new VirtualPackageManagerService().getInstalledPackageNames());

        // Collects the actions of every broadcast for the guest's package URI, compared against
        // the actions as IntentActionCompat.fixAction gives them.
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Uri.parse("package:" + GUEST).equals(intent.getData())) {
                actions.add(intent.getAction());
            }
        }
        assertTrue(actions.contains(IntentActionCompat.fixAction(Intent.ACTION_PACKAGE_REMOVED)));
        assertTrue(actions.contains(IntentActionCompat.fixAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)));
        // The event 1002 bundle names the guest.
        assertEquals(GUEST, events(1002).get(0).getString("package_name"));
        // the shared uid is still used by the companion, so only the listener's jobs and keys go
        assertEquals(1, jobs.getAllPendingJobs(uid).getList().size());
        assertTrue(jobs.getAllPendingJobs(otherUid).getList().isEmpty());
        assertTrue(new File(keystore, uid + "_USRPKEY_a").exists());
        assertFalse(new File(keystore, otherUid + "_USRPKEY_b").exists());
        assertNull(nm.getNotificationChannel(GUEST + "@news"));
        assertNotNull(nm.getNotificationChannel(COMPANION + "@news"));
    }

    @Test
    public void clearApplicationUserDataEmptiesTheDataFolders() throws Exception {
        // A file is planted under the guest's data folder so clearing has something to delete.
        File data = new File(pm.getApplicationInfo(GUEST, 0).dataDir);
        assertTrue(new File(data, "files").mkdirs());
        assertTrue(new File(data, "files/state.txt").createNewFile());
        final List<String> cleared = new ArrayList<>();
        // The observer records package name and result as one string, the guest's name followed by
        // true.
        pm.clearApplicationUserData(GUEST, new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded) {
                cleared.add(packageName + succeeded);
            }
        }, 0);
        // The file is deleted, the observer is called once with success, and the package stays
        // installed.
        assertFalse(new File(data, "files/state.txt").exists());
        assertEquals(Arrays.asList(GUEST + true), cleared);
        assertTrue(pm.isPackageInstalled(GUEST));
    }
}
