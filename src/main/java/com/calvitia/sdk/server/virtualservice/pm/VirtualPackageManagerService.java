/*
 * Serves package-manager queries for packages installed inside the container from its own registry
 * of installed records and Android intent resolvers. On construction it loads stored records
 * through PackageInstallManager and registers each package's activities, services, receivers,
 * providers, permissions and permission groups. Install and uninstall callbacks from that manager
 * keep the registry current, send package broadcasts through the host context and dispatch
 * subscribed events. Lookups go through getPackage, which hides records whose APK file is missing,
 * and the query methods turn explicit components, selectors and package restrictions into resolver
 * calls. The monitor of installedApps guards the resolvers and permission maps as well as the
 * records, so writers and most readers hold it.
 */
package com.calvitia.sdk.server.virtualservice.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ParceledListSlice;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.calvitia.sdk.compat.AndroidVersionCompat;
import com.calvitia.sdk.context.HostContext;
import com.calvitia.sdk.context.HostEnvironment;
import com.calvitia.sdk.gms.GmsUtils;
import com.calvitia.sdk.logger.AppLogger;
import com.calvitia.sdk.model.EnvironmentInfo;
import com.calvitia.sdk.model.InstallConfig;
import com.calvitia.sdk.model.NewInstallConfig;
import com.calvitia.sdk.model.PackageDetailInfo;
import com.calvitia.sdk.model.ResultParcel;
import com.calvitia.sdk.model.ResultParcelException;
import com.calvitia.sdk.model.UnInstallConfig;
import com.calvitia.sdk.reflect.android.content.pm.Ref_ApplicationInfo;
import com.calvitia.sdk.server.customservice.config.ConfigurationManagerService;
import com.calvitia.sdk.server.virtualservice.am.LaunchActivityInfo;
import com.calvitia.sdk.server.virtualservice.job.LiteJobSchedulerService;
import com.calvitia.sdk.server.virtualservice.notification.VirtualNotificationManagerService;
import com.calvitia.sdk.server.virtualservice.permission.VirtualPermissionManagerService;
import com.calvitia.sdk.server.virtualservice.pm.installer.SessionParams;
import com.calvitia.sdk.server.virtualservice.pm.installer.VirtualPackageInstallerService;
import com.calvitia.sdk.server.virtualservice.security.LiteKeystoreService;
import com.calvitia.sdk.internal.ComponentFixer;
import com.calvitia.sdk.internal.PackageStore;
import com.calvitia.sdk.internal.HostPackageHelper;
import com.calvitia.sdk.internal.ThreadPool;
import com.calvitia.sdk.utils.BundleUtils;
import com.calvitia.sdk.utils.io.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * One process-wide instance, reached through getDefault. addApplicationLocked and removePackage
 * change installedApps, the four resolvers and the permission maps while holding the installedApps
 * monitor. Any new code that reads a resolver's maps should hold that same monitor to see a
 * consistent registry.
 */
public final class VirtualPackageManagerService extends IPackageManager.Stub {
    public final String TAG = "IPackageManager";
    /**
     * Created lazily by getDefault under the class lock and never replaced afterwards.
     */
    private static VirtualPackageManagerService instance;
    private final PackageManager hostPackageManager;
    /**
     * Gids of the host package, passed to every generated PackageInfo; left null when the host
     * lookup fails in the constructor.
     */
    private int[] hostGids;

    /**
     * Package name to the dangerous subset of that package's requested permissions, filled by
     * registerComponents and guarded by its own monitor.
     */
    private final Map<String, String[]> permissionsByPackage = new HashMap<>();

    /**
     * Package name to record, in insertion order. It can hold records whose APK has since
     * vanished; getPackage and getValidApplication filter those out, while getApplicationPackage
     * does not.
     */
    private final Map<String, PackageRecord> installedApps = new LinkedHashMap<>();
    /**
     * App id to a package name; with a shared user several packages share one id, and the last one
     * added wins the entry.
     */
    private final Map<Integer, String> packageNameByUid = new LinkedHashMap<>();
    /**
     * Shared-user key, as built by PackageRecord.getSharedUserKey, to the app id of the package
     * that last registered under it.
     */
    private final Map<String, Integer> appIdBySharedUser = new LinkedHashMap<>();
    private final PackageInstallManager packageInstaller = new PackageInstallManager();

    /**
     * Receivers reuse the activity resolver type; the second argument of addActivity and
     * removeActivity ("activity" or "receiver") tells the two uses apart.
     */
    final ActivityIntentResolver activityResolver = new ActivityIntentResolver();
    final ActivityIntentResolver receiverResolver = new ActivityIntentResolver();
    final ServiceIntentResolver serviceResolver = new ServiceIntentResolver();
    final ProviderIntentResolver providerResolver = new ProviderIntentResolver();

    /**
     * Permission name to parsed permission; a later package that declares the same name replaces
     * the earlier entry.
     */
    private final ArrayMap<String, PackageParser.Permission> permissionsByName = new ArrayMap<>();
    private final ArrayMap<String, PackageParser.PermissionGroup> permissionGroupsByName = new ArrayMap<>();
    /**
     * Authority to provider. The first provider that claims an authority keeps it until that same
     * provider is removed.
     */
    private final ArrayMap<String, PackageParser.Provider> providersByAuthority = new ArrayMap<>();
    /**
     * Resources built from the host PackageManager, keyed by package name; dropped on every add
     * and remove so a replaced APK gets fresh Resources.
     */
    private final Map<String, Resources> resourcesCache = Collections.synchronizedMap(new HashMap<>());

    private final HostPackageHelper hostPackageHelper = new HostPackageHelper();
    /**
     * Key is library name concatenated with version, e.g. "libfoo" and 3 give "libfoo3"; the value
     * lists ApplicationInfos waiting for that static library to be installed.
     */
    private final Map<String, List<ApplicationInfo>> pendingStaticLibraries = new HashMap<>();


    public VirtualPackageManagerService() {
        // Needs the host context to be ready, since both the host PackageManager and the host
        // package name come from it.
        hostPackageManager = HostContext.getContext().getPackageManager();
        try {
            // On failure hostGids stays null and generated PackageInfos get null gids rather than
            // the constructor failing.
            hostGids = hostPackageManager.getPackageGids(HostContext.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.warn(e);
        }
        // The listener is set before scanInstalledPackages, but the startup scan calls
        // addApplicationLocked directly, so loading stored packages sends no broadcasts or events.
        packageInstaller.setListener(new PackageInstallManager.Listener() {
            @Override
            public void onPackageRemoved(String packageName, int uid) {
                // The registry is cleared first, so any receiver of the broadcasts below that
                // queries this service no longer sees the package.
                removePackage(packageName);
                // notify broadcast
                Intent intent = new Intent(com.calvitia.sdk.context.IntentActionCompat.fixAction(Intent.ACTION_PACKAGE_REMOVED));
                intent.setData(Uri.parse("package:" + packageName));
                HostContext.getContext().sendBroadcast(intent);

                Intent fullyRemoved = new Intent(com.calvitia.sdk.context.IntentActionCompat.fixAction(Intent.ACTION_PACKAGE_FULLY_REMOVED));
                fullyRemoved.setData(Uri.parse("package:" + packageName));
                HostContext.getContext().sendBroadcast(fullyRemoved);
                // Permission and notification state is dropped per package name, whether or not
                // the uid is still shared.
                VirtualPermissionManagerService.getDefault().onPackageUninstalled(packageName);
                VirtualNotificationManagerService.getDefault().onPackageUninstalled(packageName);
                // With a shared user other installed packages may still run under this uid; jobs
                // and keystore mappings are cleared only when PackageStore reports no remaining
                // user.
                boolean uidReleased = !PackageStore.get().isUidInUse(uid);
                if (uidReleased) {
                    LiteJobSchedulerService.getDefault().cancelAll(uid);
                    LiteKeystoreService.getDefault().deleteKeystoreMappingWithUid(uid);
                }
                // Event 1002 is built and dispatched only when something has subscribed to it, so
                // unsubscribed installs skip the Bundle work.
                if (ConfigurationManagerService.getDefault().isEventSubscribed(1002)) {
                    Bundle data = new Bundle();
                    data.putString("package_name", packageName);
                    com.calvitia.sdk.server.EventDispatcher.dispatch(1002, data);
                }
            }

            @Override
            public void onPackageInstalled(PackageRecord application, NewInstallConfig config, boolean isReplaced) {
                // Registers the new record first so broadcast receivers can resolve the package;
                // addApplicationLocked also drops the components of any previous version.
                addApplicationLocked(application);
                Intent intent = new Intent(com.calvitia.sdk.context.IntentActionCompat.fixAction(Intent.ACTION_PACKAGE_ADDED));
                intent.setData(Uri.parse("package:" + application.packageName));
                HostContext.getContext().sendBroadcast(intent);
                // A replacing install sends ACTION_PACKAGE_ADDED followed by
                // ACTION_PACKAGE_REPLACED; a fresh install sends only the first.
                if (isReplaced) {
                    Intent replaced = new Intent(com.calvitia.sdk.context.IntentActionCompat.fixAction(Intent.ACTION_PACKAGE_REPLACED));
                    replaced.setData(Uri.parse("package:" + application.packageName));
                    HostContext.getContext().sendBroadcast(replaced);
                }
                if (ConfigurationManagerService.getDefault().isEventSubscribed(1000)) {
                    Bundle data = new Bundle();
                    data.putString("package_name", application.packageName);
                    data.putString("referrer", application.referrer);
                    data.putBoolean("is_override", isReplaced);
                    if (!TextUtils.isEmpty(config.getInstallerPackageName())) {
                        data.putString("installer_package_name", config.getInstallerPackageName());
                    }
                    // The config's extra JSON is merged last, so its keys overwrite same-named
                    // fields set above, such as package_name or referrer.
                    Bundle extra = BundleUtils.fromJson(config.getExtraJson());
                    if (extra != null) {
                        data.putAll(extra);
                    }
                    com.calvitia.sdk.server.EventDispatcher.dispatch(1000, data);
                }
            }

            @Override
            public void onPackageEvent(Bundle bundle) {
                if (ConfigurationManagerService.getDefault().isEventSubscribed(1011)) {
                    com.calvitia.sdk.server.EventDispatcher.dispatch(1011, bundle);
                }
            }

            @Override
            public void onInstallFailed(Throwable e, NewInstallConfig config) {
                // A failure with no Throwable produces no event at all.
                if (e == null) {
                    return;
                }
                if (ConfigurationManagerService.getDefault().isEventSubscribed(1001)) {
                    Bundle data = new Bundle();
                    data.putString("message", e.getMessage());
                    // Only a ResultParcelException carries a result code and extras; other
                    // Throwables contribute just their message.
                    if (e instanceof ResultParcelException) {
                        ResultParcel resultParcel = ((ResultParcelException) e).getResult();
                        if (resultParcel != null) {
                            data.putInt("code", resultParcel.getCode());
                            Bundle extras = resultParcel.getExtras();
                            if (extras != null) {
                                data.putAll(extras);
                            }
                        }
                    }
                    // Config extras are merged after the result extras, so a key present in both
                    // ends up with the config's value.
                    if (config != null) {
                        Bundle extra = BundleUtils.fromJson(config.getExtraJson());
                        if (extra != null) {
                            data.putAll(extra);
                        }
                    }
                    com.calvitia.sdk.server.EventDispatcher.dispatch(1001, data);
                }
            }
        });
        // Runs last, after hostGids and the listener are set, because adding packages generates
        // infos that read hostGids.
        scanInstalledPackages();
    }

    /**
     * Returns a PackageManager signature constant. Null arrays are reported before lengths are
     * compared: null and null gives SIGNATURE_NEITHER_SIGNED, null and [A] gives
     * SIGNATURE_FIRST_NOT_SIGNED.
     */
    static int compareSignatures(Signature[] s1, Signature[] s2) {
        if (s1 == null) {
            return s2 == null
                    ? PackageManager.SIGNATURE_NEITHER_SIGNED
                    : PackageManager.SIGNATURE_FIRST_NOT_SIGNED;
        }

        if (s2 == null) {
            return PackageManager.SIGNATURE_SECOND_NOT_SIGNED;
        }

        // Arrays of different length never match, even if one is a superset of the other.
        if (s1.length != s2.length) {
            return PackageManager.SIGNATURE_NO_MATCH;
        }

        // Since both signature sets are of size 1, we can compare without HashSets.
        if (s1.length == 1) {
            return s1[0].equals(s2[0]) ?
                    PackageManager.SIGNATURE_MATCH :
                    PackageManager.SIGNATURE_NO_MATCH;
        }

        // Sets make the comparison order-free: [A, B] against [B, A] gives equal sets and
        // SIGNATURE_MATCH, while [A, A] against [A, B] gives {A} and {A, B}, hence
        // SIGNATURE_NO_MATCH.
        Set<Signature> set1 = new LinkedHashSet<>();
        for (Signature sig : s1) {
            set1.add(sig);
        }
        Set<Signature> set2 = new LinkedHashSet<>();
        for (Signature sig : s2) {
            set2.add(sig);
        }
        // Both sets must contain the same signatures.
        if (set1.equals(set2)) {
            return PackageManager.SIGNATURE_MATCH;
        }
        return PackageManager.SIGNATURE_NO_MATCH;
    }

    /**
     * Applies adjustFlags before generation. Any exception is logged and turned into null, which
     * callers treat as the package being absent.
     */
    private PackageInfo generatePackageInfo(PackageParser.Package pkg, int flags) {
        try {
            return PackageInfoUtils.generatePackageInfo(pkg, adjustFlags(flags), hostGids);
        } catch (Exception e) {
            AppLogger.error(e);
            return null;
        }
    }

    /**
     * Takes the providersByAuthority monitor, which registerComponents and removePackageComponents
     * also take around their authority updates.
     */
    private PackageParser.Provider getProviderByAuthority(String authority) {
        synchronized (providersByAuthority) {
            return providersByAuthority.get(authority);
        }
    }

    /**
     * chooseBestActivity consults this only when the first two candidates tie on priority,
     * preferred order and default; a null result makes the caller fall back to the first
     * candidate.
     */
    private ResolveInfo findBestResolveInfo(Intent intent, String resolvedType, int flags, List<ResolveInfo> query, int priority, boolean always, boolean removeMatches, boolean debug,
                                            int userId) {
        return null;
    }

    /**
     * Called only from addApplicationLocked under the installedApps monitor. Components without a
     * process name are given their package name, so process lookups such as getReceiverInfos and
     * queryContentProviders can compare names without null checks.
     */
    private void registerComponents(PackageParser.Package pkg) {
        int N = pkg.activities.size();
        int i;
        for (i = 0; i < N; i++) {
            PackageParser.Activity a = pkg.activities.get(i);
            ActivityInfo ai = a.info;
            if (ai.processName == null) {
                ai.processName = ai.packageName;
            }
            activityResolver.addActivity(a, "activity");
        }
        N = pkg.services.size();
        for (i = 0; i < N; i++) {
            PackageParser.Service service = pkg.services.get(i);
            ServiceInfo si = service.info;
            if (si.processName == null) {
                si.processName = si.packageName;
            }
            serviceResolver.addService(service);
        }

        N = pkg.receivers.size();
        for (i = 0; i < N; i++) {
            PackageParser.Activity a = pkg.receivers.get(i);
            ActivityInfo ai = a.info;
            if (ai.processName == null) {
                ai.processName = ai.packageName;
            }
            receiverResolver.addActivity(a, "receiver");
        }
        N = pkg.providers.size();
        for (i = 0; i < N; i++) {
            PackageParser.Provider p = pkg.providers.get(i);
            ProviderInfo pi = p.info;
            if (pi.processName == null) {
                pi.processName = pi.packageName;
            }
            providerResolver.addProvider(p);
            // One provider may declare several authorities separated by ';'; e.g. "a.one;a.two"
            // registers the provider under both "a.one" and "a.two".
            String names[] = p.info.authority.split(";");
            synchronized (providersByAuthority) {
                for (String name : names) {
                    // An authority already claimed by an earlier provider is not taken over, so
                    // the first registrant stays reachable through resolveContentProvider.
                    if (!providersByAuthority.containsKey(name)) {
                        providersByAuthority.put(name, p);
                    }
                }
            }
            providerResolver.addProvider(p);
        }
        // Permissions and permission groups are keyed by name only, so a later package declaring
        // the same name replaces the earlier entry.
        N = pkg.permissions.size();
        for (i = 0; i < N; i++) {
            PackageParser.Permission p = pkg.permissions.get(i);
            permissionsByName.put(p.info.name, p);
        }
        N = pkg.permissionGroups.size();
        for (i = 0; i < N; i++) {
            PackageParser.PermissionGroup pg = pkg.permissionGroups.get(i);
            // Permission groups are keyed by their name, which is what getPermissionGroupInfo
            // looks up (the parser leaves className null for them).
            permissionGroupsByName.put(pg.info.name, pg);
        }

        // Stores the dangerous subset computed by PermissionCompat from the requested permissions,
        // which getDangerousPermissions returns as is.
        synchronized (permissionsByPackage) {
            permissionsByPackage.put(pkg.packageName,
                    com.calvitia.sdk.compat.PermissionCompat.getDangerousPermissions(pkg.requestedPermissions));
        }
    }

    /**
     * A record counts as valid only when its package, ApplicationInfo and a non-empty sourceDir
     * are present and that file still exists on disk; this file check runs on every getPackage
     * call.
     */
    private boolean isApplicationValid(PackageRecord app) {
        if (app != null && app.pkg != null && app.pkg.applicationInfo != null) {
            String sourceDir = app.pkg.applicationInfo.sourceDir;
            return !TextUtils.isEmpty(sourceDir) && new File(sourceDir).exists();
        }
        return false;
    }

    // Unless a direct boot match flag is given, match both direct boot aware and unaware components.
    private int adjustFlags(int originFlags) {
        // On N and later a call with neither direct-boot flag gets both, e.g. flags 0 becomes
        // MATCH_DIRECT_BOOT_AWARE | MATCH_DIRECT_BOOT_UNAWARE. Passing MATCH_DIRECT_BOOT_AWARE
        // alone is left unchanged. Applying it twice gives the same result, so nested calls are
        // harmless.
        int flags = originFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if ((flags & (PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE)) == 0) {
                flags = flags | PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE;
            }
        }
        return flags;
    }

    /**
     * Sorts by descending initOrder: p1 with 5 and p2 with 1 gives Integer.compare(1, 5) = -1, so
     * p1 comes first.
     */
    private static int compareProviderOrder(ProviderInfo p1, ProviderInfo p2) {
        return Integer.compare(p2.initOrder, p1.initOrder);
    }

    /**
     * The check and creation happen under the class lock so concurrent first calls build one
     * instance; the field is read after the lock is released.
     */
    public static VirtualPackageManagerService getDefault() {
        synchronized (VirtualPackageManagerService.class) {
            if (instance == null) {
                instance = new VirtualPackageManagerService();
            }
        }
        return instance;
    }

    /**
     * Runs once from the constructor before any caller can reach the instance.
     */
    private void scanInstalledPackages() {
        // Installer settings are loaded before the stored records, since loadPackage turns each
        // stored record into the one that gets registered.
        packageInstaller.loadSettings();
        long startTime = SystemClock.uptimeMillis();
        List<PackageRecord> applications = PackageStore.get().loadApplications();
        for (PackageRecord application : applications) {
            PackageRecord loaded = packageInstaller.loadPackage(application);
            // A record whose APK is missing is skipped inside addApplicationLocked, so the logged
            // cache size can be lower than the scanned count.
            addApplicationLocked(loaded);
        }
        // Runs after the scan so temporary dex output left by an interrupted install is removed at
        // startup.
        cleanOatTmpFiles();
        AppLogger.info("scan packages count = " + applications.size() +
                ", cost " + (SystemClock.uptimeMillis() - startTime) +
                "ms" + ", cache = " + installedApps.size());
    }

    /**
     * Called after a package is put into installedApps, because getStaticLibraryPath looks the
     * library up there by the library name.
     */
    private void updateSharedLibraries(PackageParser.Package pkg) {
        if (pkg != null && pkg.staticSharedLibName != null) {
            // Removing the entry means each waiting ApplicationInfo is patched once, when the
            // matching name and version arrive; other versions of the same library leave it
            // waiting.
            List<ApplicationInfo> pendingApps = pendingStaticLibraries.remove(pkg.staticSharedLibName + pkg.staticSharedLibVersion);
            if (pendingApps != null && pendingApps.size() != 0) {
                for (ApplicationInfo applicationInfo : pendingApps) {
                    // A null sharedLibraryFiles is treated as empty, so the library path becomes
                    // the only entry.
                    List<String> newSharedLibraries = new ArrayList<>(Arrays.asList(applicationInfo.sharedLibraryFiles == null ? new String[0] : applicationInfo.sharedLibraryFiles));
                    String lib = getStaticLibraryPath(pkg.staticSharedLibName, pkg.staticSharedLibVersion);
                    if (lib != null) {
                        newSharedLibraries.add(lib);
                    }
                    applicationInfo.sharedLibraryFiles = newSharedLibraries.toArray(new String[0]);
                    // The SharedLibraryInfo list is rebuilt from the new file list only where the
                    // platform has that field, as in fixApplicationInfo.
                    if (AndroidVersionCompat.hasSharedLibraryInfos() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        PackageInfoUtils.updateSharedLibraryInfos(applicationInfo, applicationInfo.sharedLibraryFiles);
                    }
                }
            }
        }
    }

    /**
     * Collects files in the oat directory whose names start with "oat_tmp_" and deletes them off
     * the calling thread.
     */
    private void cleanOatTmpFiles() {
        FilenameFilter oatTmpFilter = (dir, filename) -> isOatTmpFile(dir, filename);
        File[] oatTmpFiles;
        try {
            // Listing failures, such as a missing oat directory, are logged and leave nothing to
            // delete; installer cleanup below still runs.
            oatTmpFiles = HostEnvironment.getOatDir().listFiles(oatTmpFilter);
        } catch (Exception e) {
            AppLogger.warn(e);
            oatTmpFiles = null;
        }
        try {
            // Installer cleanup happens on the calling thread; only the file deletion is handed to
            // the thread pool, so startup does not wait on disk I/O.
            packageInstaller.cleanup();
            if (oatTmpFiles != null && oatTmpFiles.length > 0) {
                File[] filesToDelete = oatTmpFiles;
                // The lambda captures a final copy of the array because oatTmpFiles is assigned in
                // two places and is not effectively final.
                ThreadPool.getExecutor().execute(() -> deleteFiles(filesToDelete));
            }
        } catch (Exception e) {
            AppLogger.warn(e);
        }
    }

    /**
     * Null or an empty list gives null, one candidate is returned as is, and with several only the
     * first two are compared.
     */
    private ResolveInfo chooseBestActivity(Intent intent, String resolvedType,
                                           int flags, List<ResolveInfo> query, int userId) {
        if (query == null) {
            return null;
        }
        final int N = query.size();
        if (N == 1) {
            return query.get(0);
        } else if (N > 1) {
            // FLAG_DEBUG_LOG_RESOLUTION on the intent turns on logging of the first two
            // candidates' names and priorities.
            final boolean debug = (intent.getFlags()
                    & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            ResolveInfo r0 = query.get(0);
            ResolveInfo r1 = query.get(1);
            if (debug) {
                AppLogger.debug(TAG,
                        r0.activityInfo.name + "=" +
                                r0.priority + " vs " +
                                r1.activityInfo.name + "=" +
                                r1.priority);
            }
            // If the first two differ in priority, preferred order or default,
            // pick the first one.
            if (r0.priority != r1.priority
                    || r0.preferredOrder != r1.preferredOrder
                    || r0.isDefault != r1.isDefault) {
                return query.get(0);
            }
            // Reached only when the first two candidates tie on all three fields; a null result
            // falls through to the first candidate.
            ResolveInfo ri = findBestResolveInfo(intent, resolvedType, flags, query, r0.priority, true, false, debug, userId);
            if (ri != null) {
                return ri;
            }
            return query.get(0);
        }
        return null;
    }

    /**
     * Returns null when the record or its package is missing or PackageInfo generation failed. The
     * ABI strings and install times are filled only when the record has a PackageSettingEx;
     * otherwise they keep their defaults.
     */
    private PackageDetailInfo generatePackageDetailInfo(PackageRecord application, int flags) {
        if (application == null || application.pkg == null) {
            return null;
        }
        PackageInfo packageInfo = generatePackageInfo(application.pkg, flags);
        if (packageInfo != null) {
            PackageDetailInfo packageDetailInfo = new PackageDetailInfo();
            packageDetailInfo.packageName = application.packageName;
            packageDetailInfo.packageInfo = packageInfo;
            packageDetailInfo.referrer = application.referrer;
            PackageSettingEx packageSetting = application.packageSetting;
            if (packageSetting != null) {
                packageDetailInfo.primaryCpuAbi = packageSetting.primaryCpuAbiString;
                packageDetailInfo.secondaryCpuAbi = packageSetting.secondaryCpuAbiString;
                packageDetailInfo.firstInstallTime = packageSetting.firstInstallTime;
                packageDetailInfo.lastUpdateTime = packageSetting.lastUpdateTime;
            }
            return packageDetailInfo;
        }
        return null;
    }


    /**
     * Attaches this service every time before handing the helper out, so the helper always works
     * against this instance.
     */
    private HostPackageHelper getHostPackageHelper() {
        hostPackageHelper.attach(this);
        return hostPackageHelper;
    }

    /**
     * The version must equal the one the caller needs, and the record's data directory must hold
     * an existing base APK. Any miss returns null, which fixApplicationInfo treats as a library
     * not yet installed.
     */
    private String getStaticLibraryPath(String libraryName, long version) {
        PackageRecord referApplication = getInstalledApp(libraryName);
        if (referApplication != null && referApplication.pkg != null
                && referApplication.pkg.staticSharedLibVersion == version) {
            final PackageSettingEx referSetting = referApplication.getPackageSetting();
            if (referSetting != null && referSetting.getEnvironmentInfo() != null) {
                final File pathFile = HostEnvironment.getBaseApkFile(new File(referSetting.getEnvironmentInfo().dataAppDir));
                if (pathFile.exists()) {
                    return pathFile.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * Explicit components short-circuit to at most one result; otherwise the whole provider
     * resolver is queried, or only the named package's providers.
     */
    private List<ResolveInfo> queryProvidersInternal(Intent intent, String resolvedType, int flags, int userId) {
        final int finalFlags = adjustFlags(flags);
        ComponentName comp = intent.getComponent();
        if (comp == null) {
            // With no explicit component, a selector replaces the intent entirely, so its
            // component, package and filter data decide the match.
            if (intent.getSelector() != null) {
                intent = intent.getSelector();
                comp = intent.getComponent();
            }
        }
        // The explicit case returns a list of at most one entry and an empty list when
        // getProviderInfo finds nothing or the provider is disabled.
        if (comp != null) {
            final List<ResolveInfo> list = new ArrayList<>(1);
            final ProviderInfo pi = getProviderInfo(comp, finalFlags, userId);
            if (pi != null) {
                final ResolveInfo ri = new ResolveInfo();
                ri.providerInfo = pi;
                list.add(ri);
            }
            return list;
        }
        // The resolver is read under the installedApps monitor so a concurrent install or
        // uninstall cannot change it mid-query.
        synchronized (installedApps) {
            final String pkgName = intent.getPackage();
            if (pkgName == null) {
                return providerResolver.queryIntent(intent,
                        resolvedType, finalFlags, userId);
            }
            // A package name that is not installed, or whose APK is gone, gives an empty list
            // rather than falling back to all providers.
            final PackageParser.Package pkg = getPackage(pkgName);
            if (pkg != null) {
                return providerResolver.queryIntentForPackage(intent, resolvedType, finalFlags,
                        pkg.providers, userId);
            }
            return Collections.emptyList();
        }
    }

    /**
     * Same flow as queryProvidersInternal, answering from receiverResolver and getReceiverInfo.
     */
    private List<ResolveInfo> queryReceiversInternal(Intent intent, String resolvedType, int flags,
                                                     int userId, boolean asDelegate) {
        final int finalFlags = adjustFlags(flags);
        ComponentName comp = intent.getComponent();
        if (comp == null) {
            if (intent.getSelector() != null) {
                intent = intent.getSelector();
                comp = intent.getComponent();
            }
        }
        if (comp != null) {
            final List<ResolveInfo> list = new ArrayList<>(1);
            final ActivityInfo ai = getReceiverInfo(comp, finalFlags, userId);
            if (ai != null) {
                final ResolveInfo ri = new ResolveInfo();
                ri.activityInfo = ai;
                list.add(ri);
            }
            return list;
        }
        synchronized (installedApps) {
            final String pkgName = intent.getPackage();
            if (pkgName == null) {
                return receiverResolver.queryIntent(intent, resolvedType, finalFlags, userId);
            }
            final PackageParser.Package pkg = getPackage(pkgName);
            if (pkg != null) {
                return receiverResolver.queryIntentForPackage(intent, resolvedType, finalFlags,
                        pkg.receivers, userId);
            }
            return Collections.emptyList();
        }
    }

    /**
     * Undoes registerComponents for one package. Null is ignored, so callers can pass a lookup
     * result directly.
     */
    private void removePackageComponents(PackageParser.Package pkg) {
        if (pkg == null) {
            return;
        }
        int N = pkg.activities.size();
        int i;
        for (i = 0; i < N; i++) {
            PackageParser.Activity a = pkg.activities.get(i);
            activityResolver.removeActivity(a, "activity");
        }
        N = pkg.services.size();
        for (i = 0; i < N; i++) {
            PackageParser.Service p = pkg.services.get(i);
            serviceResolver.removeService(p);
        }

        N = pkg.receivers.size();
        for (i = 0; i < N; i++) {
            PackageParser.Activity a = pkg.receivers.get(i);
            receiverResolver.removeActivity(a, "receiver");
        }
        N = pkg.providers.size();
        for (i = 0; i < N; i++) {
            PackageParser.Provider p = pkg.providers.get(i);
            providerResolver.removeProvider(p);
            String names[] = p.info.authority.split(";");
            synchronized (providersByAuthority) {
                // An authority that another package's provider holds stays with it.
                for (String name : names) {
                    providersByAuthority.remove(name, p);
                }
            }
        }
        // Permission and group entries are removed by name, whichever package's object the map
        // currently holds for it.
        N = pkg.permissions.size();
        for (i = 0; i < N; i++) {
            PackageParser.Permission p = pkg.permissions.get(i);
            permissionsByName.remove(p.info.name);
        }
        N = pkg.permissionGroups.size();
        for (i = 0; i < N; i++) {
            PackageParser.PermissionGroup pg = pkg.permissionGroups.get(i);
            permissionGroupsByName.remove(pg.info.name);
        }
    }

    /**
     * Replaces or adds one record. Removal and registration both happen inside one installedApps
     * critical section, so readers never see both old and new components.
     */
    private void addApplicationLocked(PackageRecord application) {
        if (application == null) {
            return;
        }
        synchronized (installedApps) {
            // remove before add, under the lock that the resolvers' readers hold
            removePackageComponents(getApplicationPackage(application.packageName));
            try {
                PackageParser.Package pkg = application.pkg;
                if (pkg != null && pkg.applicationInfo != null) {
                    // A record is registered only when its APK exists. Otherwise only the old
                    // components are removed and the map entry is left as it was.
                    String sourceDir = pkg.applicationInfo.sourceDir;
                    if (!TextUtils.isEmpty(sourceDir) &&
                            new File(sourceDir).exists()) {
                        // add components
                        registerComponents(pkg);
                        // Runs after registerComponents and needs the PackageSettingEx in mExtras,
                        // because it copies the app id into ApplicationInfo.uid.
                        fixApplicationInfo(pkg);
                        // Must precede updateSharedLibraries: a static library package is found
                        // there through installedApps by its library name.
                        installedApps.put(pkg.packageName, application);
                        // A missing or differently typed mExtras throws here; the catch below logs
                        // it, leaving components registered and the record already stored.
                        PackageSettingEx pkgSetting = (PackageSettingEx) pkg.mExtras;
                        packageNameByUid.put(pkgSetting.appId, pkg.packageName);
                        appIdBySharedUser.put(PackageRecord.getSharedUserKey(pkg), pkgSetting.appId);

                        // Dropping cached Resources makes getPackageResources rebuild them from
                        // the new APK on next use.
                        resourcesCache.remove(pkg.packageName);
                        // If this package is a static library, ApplicationInfos waiting for it now
                        // get its APK path.
                        updateSharedLibraries(application.pkg);
                        AppLogger.info("put package [" + application.packageName + "] ");
                    }
                } else {
                    AppLogger.warn("put package [" + application.packageName + "], package or applicationInfo is null");
                }
            } catch (Exception e) {
                AppLogger.error("put package [" + application.packageName + "]", e);
            }
        }
    }

    private static void deleteFiles(File[] files) {
        for (int i = 0; i < files.length; i++) {
            FileUtils.deleteFile(files[i]);
        }
    }

    /**
     * Only the file name decides; the directory argument exists to fit the FilenameFilter shape.
     */
    private static boolean isOatTmpFile(File dir, String name) {
        return name.startsWith("oat_tmp_");
    }

    /**
     * Looks the activity up by component and tries each intent filter in turn; IntentFilter.match
     * returns a negative value for no match, and TAG is only its log tag.
     */
    @Override
    public boolean activitySupportsIntent(ComponentName componentName, Intent intent, String resolvedType) {
        synchronized (installedApps) {
            PackageParser.Activity a = activityResolver.activities.get(componentName);
            if (a == null) {
                return false;
            }
            for (int i = 0; i < a.intents.size(); i++) {
                if (a.intents.get(i).match(intent.getAction(), resolvedType, intent.getScheme(),
                        intent.getData(), intent.getCategories(), TAG) >= 0) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Delegates to the permission service by package and permission name.
     */
    @Override
    public int checkPermission(String permission, String packageName, int userId) {
        return VirtualPermissionManagerService.getDefault().checkPermission(packageName, permission);
    }

    /**
     * Unknown, missing-APK or setting-less packages on either side give SIGNATURE_UNKNOWN_PACKAGE
     * before any signature is read.
     */
    @Override
    public int checkSignatures(String pName1, String pName2) {
        synchronized (installedApps) {
            PackageParser.Package p1 = getPackage(pName1);
            PackageParser.Package p2 = getPackage(pName2);
            if (p1 == null || p1.mExtras == null ||
                    p2 == null || p2.mExtras == null) {
                return PackageManager.SIGNATURE_UNKNOWN_PACKAGE;
            }
            // Signatures come from mSigningDetails where the platform has it, otherwise from the
            // mSignatures field read by reflection.
            if (AndroidVersionCompat.hasSigningDetails()) {
                return compareSignatures(p1.mSigningDetails.signatures, p2.mSigningDetails.signatures);
            } else {
                return compareSignatures(com.calvitia.sdk.reflect.android.content.pm.Ref_PackageParser_Package.mSignatures.get(p1),
                        com.calvitia.sdk.reflect.android.content.pm.Ref_PackageParser_Package.mSignatures.get(p2));
            }
        }
    }

    @Override
    public int checkUidPermission(String permission, int uid, String packageName) throws RemoteException {
        return VirtualPermissionManagerService.getDefault().checkPermission(packageName, permission);
    }

    /**
     * Uids are mapped to packages and the first package of each is compared, so for shared uids
     * only one package stands for the uid.
     */
    @Override
    public int checkUidSignatures(int uid1, int uid2) {
        if (uid1 == uid2) {
            return PackageManager.SIGNATURE_MATCH;
        }

        // A uid of 7800 matches only itself: when exactly one side is 7800 the result is
        // SIGNATURE_NO_MATCH without any package lookup.
        if (uid1 == 7800 && uid2 == 7800) {
            return PackageManager.SIGNATURE_MATCH;
        } else {
            if (uid1 == 7800 || uid2 == 7800) {
                return PackageManager.SIGNATURE_NO_MATCH;
            }
        }
        // A uid of 7801 lists every installed package in getPackagesForUid, so it is compared
        // through whichever record comes first in installedApps.
        String[] pkgNames1 = getPackagesForUid(uid1);
        String[] pkgNames2 = getPackagesForUid(uid2);
        if (pkgNames1 == null || pkgNames1.length <= 0) {
            // uid1 has no package
            return PackageManager.SIGNATURE_UNKNOWN_PACKAGE;
        } else if (pkgNames2 == null || pkgNames2.length <= 0) {
            // uid2 has no package
            return PackageManager.SIGNATURE_UNKNOWN_PACKAGE;
        }

        return checkSignatures(pkgNames1[0], pkgNames2[0]);
    }

    /**
     * Convenience form for the calling user with no observer to notify.
     */
    public void clearApplicationUserData(String packageName) {
        clearApplicationUserData(packageName, null, com.calvitia.sdk.proxy.UserHandleCompat.getCallingUserId());
    }

    /**
     * Returns the raw record without the APK-existence check, unlike getPackage and
     * getValidApplication.
     */
    PackageRecord getInstalledApp(String packageName) {
        synchronized (installedApps) {
            return installedApps.get(packageName);
        }
    }

    /**
     * Called from addApplicationLocked under the installedApps monitor. It rewrites the
     * ApplicationInfo in place, so every info generated from this package afterwards carries these
     * values.
     */
    public void fixApplicationInfo(PackageParser.Package pkg) {
        final ApplicationInfo applicationInfo = pkg.applicationInfo;
        PackageSettingEx ps = (PackageSettingEx) pkg.mExtras;
        // An empty process name falls back to the package name, as components do in
        // registerComponents.
        if (TextUtils.isEmpty(applicationInfo.processName)) {
            applicationInfo.processName = applicationInfo.packageName;
        }
        applicationInfo.enabled = true;
        // The uid seen by the guest is the container's app id, not the host's uid.
        applicationInfo.uid = ps.appId;
        applicationInfo.name = ComponentFixer.fixClassName(applicationInfo.packageName, applicationInfo.name);
        // The primary ABI is copied from the host's own ApplicationInfo through reflection, so
        // guest code loads native libraries for the host's ABI.
        Ref_ApplicationInfo.primaryCpuAbi.set(applicationInfo,
                Ref_ApplicationInfo.primaryCpuAbi.get(HostContext.getContext().getApplicationInfo()));
        String[] sharedLibs = applicationInfo.sharedLibraryFiles;
        if (sharedLibs == null) {
            sharedLibs = new String[]{};
        }
        List<String> newSharedLibs = new ArrayList<>(Arrays.asList(sharedLibs));
        // Static libraries are handled only when the name list and version array have the same
        // length; e.g. ["libA"] with versions [2] looks up libA at version 2.
        if (pkg.usesStaticLibraries != null && pkg.usesStaticLibrariesVersions != null
                && pkg.usesStaticLibraries.size() == pkg.usesStaticLibrariesVersions.length) {
            for (int index = 0; index < pkg.usesStaticLibraries.size(); index++) {
                String libName = pkg.usesStaticLibraries.get(index);
                long libVersion = pkg.usesStaticLibrariesVersions[index];
                String libraryPath = getStaticLibraryPath(libName, libVersion);
                if (libraryPath != null) {
                    newSharedLibs.add(libraryPath);
                } else {
                    // wait until the library is installed
                    List<ApplicationInfo> staticLibUsers = pendingStaticLibraries.get(libName + libVersion);
                    if (staticLibUsers == null) {
                        staticLibUsers = new ArrayList<>();
                        pendingStaticLibraries.put(libName + libVersion, staticLibUsers);
                    }
                    staticLibUsers.add(applicationInfo);
                }
            }
        }

        // Libraries already listed are kept and resolved static library paths are appended after
        // them.
        applicationInfo.sharedLibraryFiles = newSharedLibs.toArray(new String[0]);
        if (AndroidVersionCompat.hasSharedLibraryInfos() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageInfoUtils.updateSharedLibraryInfos(applicationInfo, applicationInfo.sharedLibraryFiles);
        }
    }

    /**
     * Returns null when the package is not valid or the component is not in activityResolver;
     * ComponentFixer then adjusts the generated info.
     */
    @Override
    public ActivityInfo getActivityInfo(ComponentName componentName, int flags, int userId) {
        flags = adjustFlags(flags);
        PackageParser.Package pkg = getPackage(componentName.getPackageName());
        if (pkg == null) {
            return null;
        }
        PackageSettingEx ps = (PackageSettingEx) pkg.mExtras;
        PackageParser.Activity activity = activityResolver.activities.get(componentName);
        if (activity != null) {
            ActivityInfo info = PackageInfoUtils.generateActivityInfo(activity, flags,
                    ps.getUserState(userId), userId, null);
            ComponentFixer.fixComponentInfo(info);
            return info;
        }
        return null;
    }

    /**
     * Uses the user id of this process.
     */
    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags) {
        return getApplicationInfoAsUser(packageName, flags, com.calvitia.sdk.proxy.UserHandleCompat.myUserId());
    }

    /**
     * Returns null for unknown packages and for any exception during generation, which is logged
     * as a warning.
     */
    @Override
    public ApplicationInfo getApplicationInfoAsUser(String packageName, int flags, int userId) {
        try {
            PackageParser.Package pkg = getPackage(packageName);
            if (pkg == null) {
                return null;
            }
            ApplicationInfo applicationInfo = PackageInfoUtils.generateApplicationInfo(pkg, flags);
            if (applicationInfo != null) {
                // Packages accepted by GmsUtils.isGmsPackage are reported with FLAG_SYSTEM set on
                // the generated copy.
                if (GmsUtils.isGmsPackage(packageName)) {
                    applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
                }
            }
            return applicationInfo;
        } catch (Exception e) {
            AppLogger.warn("getApplicationInfoAsUser [" + packageName + "]" + " error -> " + e.getMessage());
            return null;
        }
    }

    /**
     * Null yields COMPONENT_ENABLED_STATE_DEFAULT; otherwise the per-user ComponentEnabledSettings
     * answers, read under the installedApps monitor like the setter.
     */
    @Override
    public int getComponentEnabledSetting(ComponentName component, int userId) throws RemoteException {
        if (component == null) {
            return PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        }
        synchronized (installedApps) {
            ComponentEnabledSettings settings = ComponentEnabledSettings.get(userId);
            return settings.getComponentState(component);
        }
    }

    /**
     * Returns the stored array itself, or null for a package never registered.
     */
    @Override
    public String[] getDangerousPermissions(String packageName) {
        synchronized (permissionsByPackage) {
            return permissionsByPackage.get(packageName);
        }
    }

    /**
     * The host package name for a guest package is its referrer, with the host's own name as
     * fallback.
     */
    @Override
    public String getHostPackageName(String packageName) {
        return getReferrer(packageName);
    }

    /**
     * Snapshots the records under the lock and generates infos outside it, so slow generation does
     * not block installs; records are not checked for APK existence here.
     */
    @Override
    public ParceledListSlice<ApplicationInfo> getInstalledApplications(int flags) {
        final long startTime = SystemClock.uptimeMillis();
        List<ApplicationInfo> result = new ArrayList<>();
        Collection<PackageRecord> cache;
        synchronized (installedApps) {
            cache = new ArrayList<>(installedApps.values());
        }
        for (PackageRecord application : cache) {
            ApplicationInfo applicationInfo = PackageInfoUtils.generateApplicationInfo(application.pkg, flags);
            if (applicationInfo != null) {
                result.add(applicationInfo);
            }
        }
        AppLogger.info("getInstalledApplications count = " + result.size() + ", "
                + (SystemClock.uptimeMillis() - startTime) + "ms");
        return com.calvitia.sdk.compat.ParceledListSliceCompat.create(result);
    }

    /**
     * Wraps the same list that getInstalledPackageDetailsInternal returns.
     */
    @Override
    public ParcelableList<PackageDetailInfo> getInstalledPackageDetails(int flags) {
        return new ParcelableList<>(getInstalledPackageDetailsInternal(flags));
    }

    /**
     * Records with no package or whose PackageInfo fails to generate are left out of the result.
     */
    public List<PackageDetailInfo> getInstalledPackageDetailsInternal(int flag) {
        List<PackageDetailInfo> result = new ArrayList<>();
        Collection<PackageRecord> cache;
        synchronized (installedApps) {
            cache = new ArrayList<>(installedApps.values());
        }
        for (PackageRecord application : cache) {
            PackageDetailInfo detailInfo = generatePackageDetailInfo(application, flag);
            if (detailInfo != null) {
                result.add(detailInfo);
            }
        }
        return result;
    }

    /**
     * Lists every record name, including records whose APK is missing.
     */
    @Override
    public List<String> getInstalledPackageNames() {
        List<String> result = new ArrayList<>();
        synchronized (installedApps) {
            for (PackageRecord application : new ArrayList<>(installedApps.values())) {
                result.add(application.packageName);
            }
        }
        return result;
    }

    @Override
    public ParceledListSlice<PackageInfo> getInstalledPackages(int flags) {
        return com.calvitia.sdk.compat.ParceledListSliceCompat.create(getInstalledPackagesInternal(flags));
    }

    /**
     * Like getInstalledApplications, generation runs on a snapshot outside the lock; a failed
     * PackageInfo drops that package from the list.
     */
    public List<PackageInfo> getInstalledPackagesInternal(int flags) {
        final long startTime = SystemClock.uptimeMillis();
        List<PackageInfo> result = new ArrayList<>();
        Collection<PackageRecord> cache;
        synchronized (installedApps) {
            cache = new ArrayList<>(installedApps.values());
        }
        for (PackageRecord application : cache) {
            PackageInfo pi = generatePackageInfo(application.pkg, flags);
            if (pi != null) {
                result.add(pi);
            }
        }
        // Diagnostic
        AppLogger.info("getInstalledPackagesInternal count = " + result.size() +
                ", " + (SystemClock.uptimeMillis() - startTime) + "ms");
        return result;
    }

    /**
     * The stored installer is reported only when it is itself a valid package in this registry, so
     * installers outside the container yield null.
     */
    @Override
    public String getInstallerPackageName(String packageName) {
        PackageSettingEx setting = getPackageSetting(packageName);
        if (setting != null) {
            String installer = setting.installerPackage;
            if (!TextUtils.isEmpty(installer) && getPackage(installer) != null) {
                return installer;
            }
        }
        return null;
    }

    /**
     * Matches on class name within the component's package and returns the first instrumentation
     * entry with that class name.
     */
    @Override
    public InstrumentationInfo getInstrumentationInfo(ComponentName component, int flags) throws RemoteException {
        if (component != null) {
            PackageParser.Package pkg = getPackage(component.getPackageName());
            if (pkg != null && pkg.instrumentation != null) {
                Iterator<PackageParser.Instrumentation> I = pkg.instrumentation.iterator();
                while (I.hasNext()) {
                    PackageParser.Instrumentation instrumentation = I.next();
                    if (!component.getClassName().equals(instrumentation.className)) {
                        continue;
                    }
                    return PackageInfoUtils.generateInstrumentationInfo(instrumentation, flags);
                }
            }
        }
        return null;
    }

    /**
     * Looks first for a MAIN activity with CATEGORY_INFO, then for one with CATEGORY_LAUNCHER, and
     * builds a launch intent for the first match.
     */
    @Override
    public LaunchActivityInfo getLaunchActivityInfoForPackage(String packageName) {
        Intent infoIntent = new Intent(Intent.ACTION_MAIN);
        infoIntent.addCategory(Intent.CATEGORY_INFO);
        infoIntent.setPackage(packageName);
        List<ResolveInfo> infoList = queryIntentActivities(infoIntent, 0);
        // Only the category is swapped for the second query; action and package stay the same.
        if (infoList == null || infoList.size() <= 0) {
            infoIntent.removeCategory(Intent.CATEGORY_INFO);
            infoIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            infoIntent.setPackage(packageName);
            infoList = queryIntentActivities(infoIntent, 0);
        }
        if (infoList != null && infoList.size() > 0) {
            ActivityInfo info = infoList.get(0).activityInfo;
            // The intent copies the query intent, so it carries whichever category matched, plus
            // FLAG_ACTIVITY_NEW_TASK and the explicit class.
            Intent intent = new Intent(infoIntent);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(info.packageName, info.name);
            return new LaunchActivityInfo(info, intent);
        }
        return null;
    }

    @Override
    public Intent getLaunchIntentForPackage(String packageName) {
        LaunchActivityInfo activityInfo = getLaunchActivityInfoForPackage(packageName);
        if (activityInfo != null) {
            return activityInfo.intent;
        }
        return null;
    }

    /**
     * For a shared app id this gives whichever package last took the entry, as maintained by
     * addApplicationLocked and removePackage.
     */
    @Override
    public String getNameForUid(int uid) {
        synchronized (packageNameByUid) {
            return packageNameByUid.get(uid);
        }
    }

    /**
     * Collects package names whose stored referrer equals the argument; every record is checked,
     * valid or not.
     */
    @Override
    public List<String> getNamesForReferrer(String referrer) {
        List<String> result = new ArrayList<>();
        try {
            synchronized (installedApps) {
                Collection<PackageRecord> cache = installedApps.values();
                for (PackageRecord application : cache) {
                    // A null referrer throws here; the catch logs it and an empty list is
                    // returned.
                    if (referrer.equals(application.referrer)) {
                        result.add(application.packageName);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error(e);
        }
        return result;
    }

    /**
     * Returns null unless the record passes isApplicationValid, so callers treat a missing APK as
     * not installed.
     */
    public PackageParser.Package getPackage(String packageName) {
        synchronized (installedApps) {
            PackageRecord a = installedApps.get(packageName);
            if (isApplicationValid(a)) {
                return a.pkg;
            }
            return null;
        }
    }

    /**
     * Uses the validated record, so a package whose APK is missing yields null.
     */
    @Override
    public PackageDetailInfo getPackageDetailInfo(String packageName, int flag) {
        return generatePackageDetailInfo(getValidApplication(packageName), flag);
    }

    /**
     * Null when the package is not valid or its mExtras is not a PackageSettingEx.
     */
    @Override
    public EnvironmentInfo getPackageEnvironmentInfo(String packageName) {
        PackageSettingEx ps = getPackageSetting(packageName);
        if (ps != null) {
            return ps.getEnvironmentInfo();
        }
        return null;
    }


    @Override
    public PackageInfo getPackageInfo(String packageName, int flags) {
        return getPackageInfoAsUser(packageName, flags, com.calvitia.sdk.proxy.UserHandleCompat.myUserId());
    }

    /**
     * The four getPackageInfo* list methods pass a null package through to PackageInfoUtils when
     * the name is not valid.
     */
    @Override
    public ParcelableList<ActivityInfo> getPackageInfoActivities(String packageName, int flags) {
        return PackageInfoUtils.generateActivityInfos(getPackage(packageName), flags);
    }

    /**
     * Returns null for unknown or missing-APK packages; flags are adjusted inside
     * generatePackageInfo.
     */
    @Override
    public PackageInfo getPackageInfoAsUser(String packageName, int flags, int userId) {
        PackageParser.Package pkg = getPackage(packageName);
        if (pkg != null) {
            return generatePackageInfo(pkg, flags);
        }
        return null;
    }

    @Override
    public ParcelableList<ProviderInfo> getPackageInfoProviders(String packageName, int flags) {
        return PackageInfoUtils.generateProviderInfos(getPackage(packageName), flags);
    }

    @Override
    public ParcelableList<ActivityInfo> getPackageInfoReceivers(String packageName, int flags) {
        return PackageInfoUtils.generateReceiverInfos(getPackage(packageName), flags);
    }

    @Override
    public ParcelableList<ServiceInfo> getPackageInfoServices(String packageName, int flags) {
        return PackageInfoUtils.generateServiceInfos(getPackage(packageName), flags);
    }

    /**
     * Returns the installer service singleton, which is separate from the internal
     * packageInstaller.
     */
    @Override
    public IPackageInstaller getPackageInstaller() throws RemoteException {
        return VirtualPackageInstallerService.getDefault();
    }

    /**
     * Builds Resources through the host PackageManager from the container's ApplicationInfo and
     * caches them; lookup failures are logged and give null without caching.
     */
    public Resources getPackageResources(String packageName) {
        Resources resources = null;
        try {
            // Two threads may build Resources for the same package at once; the later put replaces
            // the earlier one.
            resources = resourcesCache.get(packageName);
            if (resources == null) {
                ApplicationInfo applicationInfo = getApplicationInfo(packageName, 0);
                if (applicationInfo != null) {
                    resources = hostPackageManager.getResourcesForApplication(applicationInfo);
                    if (resources != null) {
                        resourcesCache.put(packageName, resources);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.error(e);
            return null;
        }
        return resources;
    }

    /**
     * The instanceof check turns an unexpected mExtras into null rather than a ClassCastException.
     */
    public PackageSettingEx getPackageSetting(String packageName) {
        PackageParser.Package pkg = getPackage(packageName);
        if (pkg != null && pkg.mExtras instanceof PackageSettingEx) {
            return (PackageSettingEx) pkg.mExtras;
        }
        return null;
    }

    /**
     * Returns the container app id, or -1 when the package is not valid.
     */
    @Override
    public int getPackageUid(String packageName, int flags, int userId) {
        PackageParser.Package pkg = getPackage(packageName);
        if (pkg != null) {
            return ((PackageSettingEx) pkg.mExtras).appId;
        }
        return -1;
    }

    /**
     * Scans every record under the lock and returns an empty array, never null, when nothing
     * matches.
     */
    @Override
    public String[] getPackagesForUid(int uid) {
        String[] result;
        synchronized (installedApps) {
            List<String> list = new ArrayList<>();
            for (PackageRecord application : installedApps.values()) {
                // A uid argument of 7801 matches every record, so the whole installed list comes
                // back.
                if ((application.uid == uid || uid == 7801)) {
                    list.add(application.packageName);
                } else {
                    continue;
                }
            }

            if (list.isEmpty()) {
                result = new String[]{};
            } else {
                result = list.toArray(new String[]{});
            }
        }
        return result;
    }

    /**
     * Read under the installedApps monitor because registerComponents fills permissionGroupsByName
     * while addApplicationLocked holds it.
     */
    @Override
    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags) {
        synchronized (installedApps) {
            PackageParser.PermissionGroup pg = permissionGroupsByName.get(name);
            if (pg != null) {
                return PackageInfoUtils.generatePermissionGroupInfo(pg, flags);
            }
            return null;
        }
    }

    /**
     * Same locking as getPermissionGroupInfo; only permissions declared by installed packages are
     * found.
     */
    @Override
    public PermissionInfo getPermissionInfo(String name, int flags) throws RemoteException {
        synchronized (installedApps) {
            PackageParser.Permission permission = permissionsByName.get(name);
            if (permission != null) {
                return PackageInfoUtils.generatePermissionInfo(permission, flags);
            }
            return null;
        }
    }

    /**
     * Returns info only when the provider is registered, its package is valid and the provider is
     * enabled for the adjusted flags and user.
     */
    @Override
    public ProviderInfo getProviderInfo(ComponentName component, int flags, int userId) {
        flags = adjustFlags(flags);
        synchronized (installedApps) {
            PackageParser.Provider provider = providerResolver.providers.get(component);
            PackageParser.Package pkg = getPackage(component.getPackageName());
            if (pkg != null) {
                PackageSettingEx ps = (PackageSettingEx) pkg.mExtras;
                if (provider != null && ComponentStateUtils.isEnabledAndMatch(provider.info, flags, userId)) {
                    return PackageInfoUtils.generateProviderInfo(provider, flags, ps.getUserState(userId), userId, null);
                }
            }
            return null;
        }
    }

    /**
     * Mirrors getActivityInfo for receivers, reading receiverResolver instead of activityResolver.
     */
    @Override
    public ActivityInfo getReceiverInfo(ComponentName component, int flags, int userId) {
        flags = adjustFlags(flags);
        PackageParser.Package pkg = getPackage(component.getPackageName());
        if (pkg != null) {
            PackageSettingEx ps = (PackageSettingEx) pkg.mExtras;
            PackageParser.Activity activity = receiverResolver.activities.get(component);
            if (activity != null) {
                ActivityInfo info = PackageInfoUtils.generateActivityInfo(activity, flags,
                        ps.getUserState(userId), userId, null);
                ComponentFixer.fixComponentInfo(info);
                return info;
            }
        }
        return null;
    }

    /**
     * Searches the package's own receiver list rather than the resolver and returns the receiver
     * with a copy of its intent filters.
     */
    @Override
    public ReceiverInfo getReceiverInfoFromComponent(ComponentName component, int flags, int userId) throws RemoteException {
        if (component != null) {
            try {
                PackageParser.Package pkg = getPackage(component.getPackageName());
                if (pkg != null) {
                    PackageSettingEx ps = (PackageSettingEx) pkg.mExtras;
                    for (PackageParser.Activity a : pkg.receivers) {
                        if (component.equals(a.getComponentName())) {
                            // Enabled state is checked with flags 0; a disabled receiver is
                            // skipped and null is returned when no other entry matches.
                            if (!ComponentStateUtils.isEnabledAndMatch(a.info, 0, userId)) {
                                continue;
                            }
                            List<IntentFilter> filters = new ArrayList<>(a.intents);
                            return new ReceiverInfo(a.info, filters);
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.error(e);
            }
        }
        return null;
    }

    /**
     * Lists enabled receivers of one package for the current user, each with a copy of its
     * filters; an unknown package gives an empty list.
     */
    @Override
    public ParcelableList<ReceiverInfo> getReceiverInfos(String packageName, String processName, int flags
            , boolean matchProcess) {
        List<ReceiverInfo> result = new ArrayList<>();
        synchronized (installedApps) {
            PackageParser.Package pkg = getPackage(packageName);
            if (pkg == null) {
                return new ParcelableList<>(Collections.emptyList());
            }
            PackageSettingEx ps = (PackageSettingEx) pkg.mExtras;
            for (PackageParser.Activity a : pkg.receivers) {
                if (!ComponentStateUtils.isEnabledAndMatch(a.info, flags, com.calvitia.sdk.proxy.UserHandleCompat.myUserId())) {
                    continue;
                }
                // With matchProcess true every enabled receiver is included; otherwise only those
                // whose processName equals the argument.
                if (matchProcess || a.info.processName.equals(processName)) {
                    List<IntentFilter> filters = new ArrayList<>();
                    filters.addAll(a.intents);
                    result.add(new ReceiverInfo(a.info, filters));
                }
            }
        }
        return new ParcelableList<>(result);
    }


    /**
     * Falls back to the host package name when the record is missing or has no referrer, so
     * callers never get null.
     */
    @Override
    public String getReferrer(String packageName) {
        synchronized (installedApps) {
            PackageRecord application = installedApps.get(packageName);
            if (application != null && application.referrer != null) {
                return application.referrer;
            }
            return HostContext.getPackageName();
        }
    }

    @Override
    public String getServerPackageName() throws RemoteException {
        return HostContext.getPackageName();
    }

    /**
     * Same checks as getProviderInfo, for services.
     */
    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags, int userId) {
        flags = adjustFlags(flags);
        synchronized (installedApps) {
            PackageParser.Service service = serviceResolver.services.get(component);
            PackageParser.Package pkg = getPackage(component.getPackageName());
            if (pkg != null) {
                PackageSettingEx ps = (PackageSettingEx) pkg.mExtras;
                if (service != null && ComponentStateUtils.isEnabledAndMatch(service.info, flags, userId)) {
                    return PackageInfoUtils.generateServiceInfo(service, flags, ps.getUserState(userId), userId, null);
                }
            }
            return null;
        }
    }

    /**
     * Tries the name as given, then PackageRecord.normalizeSharedUserName of it; -1 for null or
     * unknown names.
     */
    @Override
    public int getUidForSharedUser(String sharedUserName) {
        if (sharedUserName != null) {
            synchronized (appIdBySharedUser) {
                Integer id = appIdBySharedUser.get(sharedUserName);
                if (id == null) {
                    id = appIdBySharedUser.get(PackageRecord.normalizeSharedUserName(sharedUserName));
                }
                if (id != null) {
                    return id;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the package's own list, or null when it is not installed; uninstallPackageFromConfig
     * reads it before the package is removed.
     */
    public List<String> getUsesStaticLibraries(String packageName) {
        PackageParser.Package pkg = getPackage(packageName);
        if (pkg == null) {
            return null;
        }
        return pkg.usesStaticLibraries;
    }

    /**
     * True only when some installed package declared this permission.
     */
    public boolean hasInternalPermission(String permission) {
        return permissionsByName.containsKey(permission);
    }

    /**
     * Overload resolution sends this to installPackageFromConfig with the InstallConfig parameter.
     */
    @Override
    public ResultParcel installPackage(String originPath, InstallConfig config, String flags) {
        return installPackageFromConfig(originPath, config, flags);
    }

    /**
     * Empty config text means a null config. A parse failure is logged and the install proceeds
     * with whatever config was built, or null.
     */
    @Override
    public ResultParcel installPackageFromConfig(String originPath, String configStr, String flags) {
        InstallConfig config = null;
        try {
            if (!TextUtils.isEmpty(configStr)) {
                JSONObject jsonObject = new JSONObject(configStr);
                config = new InstallConfig.Builder().build();
                config.readFromJson(jsonObject);
            }
        } catch (Exception e) {
            AppLogger.warn(e);
        }
        return installPackageFromConfig(originPath, config, flags);
    }

    /**
     * Asks the host-side helper, not this registry.
     */
    public boolean isHostInstalled(String packageName) {
        return getHostPackageHelper().isInstalled(packageName);
    }

    @Override
    public boolean isPackageInstallationInProgress(String packageName) {
        return packageInstaller.isInstalling(packageName);
    }

    /**
     * Installed means a valid record with an existing APK; errors are logged and reported as
     * false.
     */
    @Override
    public boolean isPackageInstalled(String packageName) {
        try {
            return getValidApplication(packageName) != null;
        } catch (Exception e) {
            AppLogger.error(e);
            return false;
        }
    }

    /**
     * Unlike getPackage it skips the file check, so addApplicationLocked can unregister components
     * of a record whose APK has disappeared.
     */
    PackageParser.Package getApplicationPackage(String packageName) {
        synchronized (installedApps) {
            PackageRecord a = installedApps.get(packageName);
            if (a != null && a.pkg != null && a.pkg.applicationInfo != null) {
                return a.pkg;
            }
            return null;
        }
    }

    /**
     * Resolves the MIME type with the host ContentResolver and never returns null.
     */
    public List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int flags, int userId) {
        List<ResolveInfo> result = queryReceiversInternal(intent, intent.resolveTypeIfNeeded(
                HostContext.getContext().getContentResolver()), flags, userId, false);
        if (result == null) {
            return Collections.emptyList();
        }
        return result;
    }

    /**
     * Each matching provider becomes one ProviderInfo carrying its own package's ApplicationInfo;
     * the list is sorted by descending initOrder.
     */
    @Override
    public ParceledListSlice<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        int userId = com.calvitia.sdk.proxy.UserHandleCompat.myUserId();
        flags = adjustFlags(flags);
        ArrayList<ProviderInfo> finalList = new ArrayList<>();
        synchronized (installedApps) {
            for (PackageParser.Provider provider : providerResolver.providers.values()) {
                PackageSettingEx ps = (PackageSettingEx) provider.owner.mExtras;
                if (ps == null) {
                    continue;
                }
                if (provider.info.authority == null) {
                    continue;
                }
                // A null processName lists every enabled provider; otherwise the provider must run
                // in that process and belong to the same app as the given uid.
                if ((processName == null
                        || (provider.info.processName.equals(processName)
                        && com.calvitia.sdk.proxy.UserHandleCompat.isSameApp(provider.info.applicationInfo.uid, uid)))
                        && ComponentStateUtils.isEnabledAndMatch(provider.info, flags, userId)) {
                    // Each provider is listed once, with its own package's ApplicationInfo.
                    ApplicationInfo app = PackageInfoUtils.generateApplicationInfo(provider.owner, flags);
                    finalList.add(PackageInfoUtils.generateProviderInfo(provider, flags, ps.getUserState(userId), userId, app));
                }
            }
        }
        if (!finalList.isEmpty()) {
            // Sorting after the loop keeps comparison work out of the locked section.
            Collections.sort(finalList, (p1, p2) -> compareProviderOrder(p1, p2));
        }
        return com.calvitia.sdk.compat.ParceledListSliceCompat.create(finalList);
    }

    /**
     * Uses the host ContentResolver for the type and the user id of this process.
     */
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        return queryIntentActivitiesInternal(intent, intent.resolveTypeIfNeeded(
                HostContext.getContext().getContentResolver()), flags, com.calvitia.sdk.proxy.UserHandleCompat.myUserId());
    }

    /**
     * Unlike the provider, receiver and service queries, this one does not hold the installedApps
     * monitor while querying the resolver.
     */
    public List<ResolveInfo> queryIntentActivitiesInternal(Intent intent, String resolvedType, int flags
            , int userId) {
        // The package restriction is read from the intent as passed, before any selector swap
        // below.
        final String pkgName = intent.getPackage();
        ComponentName comp = intent.getComponent();
        if (comp == null) {
            if (intent.getSelector() != null) {
                intent = intent.getSelector();
                comp = intent.getComponent();
            }
        }
        final int finalFlags = adjustFlags(flags);
        if (comp != null) {
            final List<ResolveInfo> list = new ArrayList<>(1);
            final ActivityInfo ai = getActivityInfo(comp, finalFlags, userId);
            if (ai != null) {
                final ResolveInfo ri = new ResolveInfo();
                ri.activityInfo = ai;
                list.add(ri);
            }
            return list;
        }
        // Without a package restriction every registered activity is a candidate.
        if (pkgName == null) {
            return activityResolver.queryIntent(intent,
                    resolvedType, finalFlags, userId);
        }
        final PackageParser.Package pkg = getPackage(pkgName);
        return pkg != null ? activityResolver.queryIntentForPackage(intent, resolvedType,
                finalFlags, pkg.activities, userId)
                : Collections.<ResolveInfo>emptyList();
    }

    /**
     * queryIntentContentProviders, queryIntentReceivers and queryIntentServices wrap the internal
     * query results in a ParceledListSlice; a null result becomes an empty slice in the provider
     * and service forms.
     */
    @Override
    public ParceledListSlice<ResolveInfo> queryIntentContentProviders(Intent intent, String resolvedType, int flags, int userId) {
        List<ResolveInfo> result = queryProvidersInternal(intent, resolvedType, flags, userId);
        if (result == null) {
            return com.calvitia.sdk.compat.ParceledListSliceCompat.create(Collections.emptyList());
        }
        return com.calvitia.sdk.compat.ParceledListSliceCompat.create(result);
    }

    @Override
    public ParceledListSlice<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) {
        List<ResolveInfo> result = queryReceiversInternal(intent, resolvedType, flags, userId, false);
        return com.calvitia.sdk.compat.ParceledListSliceCompat.create(result);
    }

    @Override
    public ParceledListSlice<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags, int userId) {
        List<ResolveInfo> result = queryIntentServicesInternal(intent, resolvedType, flags, userId);
        if (result == null) {
            return com.calvitia.sdk.compat.ParceledListSliceCompat.create(Collections.emptyList());
        }
        return com.calvitia.sdk.compat.ParceledListSliceCompat.create(result);
    }

    /**
     * Resolves the type with the host ContentResolver and turns a null result into an empty list.
     */
    public List<ResolveInfo> queryIntentServicesAsUser(Intent intent, int flags, int userId) {
        List<ResolveInfo> result = queryIntentServicesInternal(intent,
                intent.resolveTypeIfNeeded(HostContext.getContext().getContentResolver()), flags, userId);
        if (result == null) {
            return Collections.<ResolveInfo>emptyList();
        }
        return result;
    }

    /**
     * Same flow as queryProvidersInternal, answering from serviceResolver and getServiceInfo.
     */
    public List<ResolveInfo> queryIntentServicesInternal(Intent intent, String resolvedType, int flags
            , int userId) {
        final int finalFlags = adjustFlags(flags);
        ComponentName comp = intent.getComponent();
        if (comp == null) {
            if (intent.getSelector() != null) {
                intent = intent.getSelector();
                comp = intent.getComponent();
            }
        }
        if (comp != null) {
            final List<ResolveInfo> list = new ArrayList<>(1);
            final ServiceInfo si = getServiceInfo(comp, finalFlags, userId);
            if (si != null) {
                final ResolveInfo ri = new ResolveInfo();
                ri.serviceInfo = si;
                list.add(ri);
            }
            return list;
        }
        synchronized (installedApps) {
            final String pkgName = intent.getPackage();
            if (pkgName == null) {
                return serviceResolver.queryIntent(intent,
                        resolvedType, finalFlags, userId);
            }
            final PackageParser.Package pkg = getPackage(pkgName);
            if (pkg != null) {
                return serviceResolver.queryIntentForPackage(intent, resolvedType,
                        finalFlags, pkg.services, userId);
            }
            return Collections.emptyList();
        }
    }

    /**
     * Unregisters components, drops the record and the cached Resources; records with a null
     * package are left in place.
     */
    public void removePackage(String packageName) {
        synchronized (installedApps) {
            PackageRecord a = installedApps.get(packageName);
            if (a != null && a.pkg != null) {
                PackageParser.Package pkg = a.pkg;
                removePackageComponents(pkg);
                installedApps.remove(packageName);
                // The uid's name passes to another package of its shared user, if one is left.
                synchronized (packageNameByUid) {
                    // Collection.remove on values() drops the first entry naming this package; if
                    // one was found, any remaining package with the same uid takes it over, e.g. a
                    // shared-user sibling.
                    if (packageNameByUid.values().remove(packageName)) {
                        for (PackageRecord other : installedApps.values()) {
                            if (other.uid == a.uid) {
                                packageNameByUid.put(other.uid, other.packageName);
                            }
                        }
                    }
                }
                // clear resources cache
                resourcesCache.remove(packageName);
            }
        }
    }

    /**
     * Resolves the type with the host ContentResolver before choosing the best activity.
     */
    @Override
    public ResolveInfo resolveActivityAsUser(Intent intent, int flags, int userId) {
        return resolveIntent(intent, intent.resolveTypeIfNeeded(HostContext.getContext().getContentResolver()),
                flags, userId);
    }

    /**
     * Finds the provider by authority, then requires its owning package to be valid and the
     * provider enabled before returning a fixed-up info.
     */
    @Override
    public ProviderInfo resolveContentProvider(String name, int flags, int userId) {
        flags = adjustFlags(flags);
        PackageParser.Provider provider = getProviderByAuthority(name);
        if (provider == null) {
            return null;
        }
        PackageParser.Package pkg = getPackage(provider.owner.packageName);
        if (pkg != null) {
            PackageSettingEx ps = (PackageSettingEx) pkg.mExtras;
            final ProviderInfo info = PackageInfoUtils.generateProviderInfo(provider, flags,
                    ps.getUserState(userId),
                    userId, null);
            // The info is generated before the enabled check, so a disabled provider still costs
            // one generation but yields null.
            if (info != null && ComponentStateUtils.isEnabledAndMatch(provider.info, flags, userId)) {
                ComponentFixer.fixComponentInfo(info);
                return info;
            }
        }
        return null;
    }

    /**
     * Flags are adjusted once here; the nested adjustFlags in the query leaves them unchanged.
     */
    @Override
    public ResolveInfo resolveIntent(Intent intent, String resolvedType, int flags, int userId) {
        final int finalFlags = adjustFlags(flags);
        return chooseBestActivity(intent, resolvedType, finalFlags,
                queryIntentActivitiesInternal(intent, resolvedType, finalFlags, userId), userId);
    }

    /**
     * The first matching service wins; no priority comparison is made.
     */
    @Override
    public ResolveInfo resolveService(Intent intent, String resolvedType, int flags, int userId) {
        List<ResolveInfo> query = queryIntentServicesInternal(intent, resolvedType, adjustFlags(flags)
                , userId);
        if (query != null) {
            if (query.size() >= 1) {
                return query.get(0);
            }
        }
        return null;
    }

    /**
     * Resolution goes through the host-side helper, not this registry.
     */
    public ServiceInfo resolveServiceInfo(Intent intent) {
        return getHostPackageHelper().resolveServiceInfo(intent);
    }

    /**
     * Null components are ignored; the change is made under the installedApps monitor, like the
     * getter.
     */
    @Override
    public void setComponentEnabledSetting(ComponentName component, int newState, int flags, int userId) throws RemoteException {
        if (component == null) {
            return;
        }
        synchronized (installedApps) {
            ComponentEnabledSettings settings = ComponentEnabledSettings.get(userId);
            settings.setComponentState(component, newState);
        }
    }

    /**
     * The null cast picks the UnInstallConfig overload, so static libraries this package uses are
     * uninstalled too.
     */
    @Override
    @Deprecated
    public boolean uninstallPackage(String packageName, boolean keepData) {
        return uninstallPackageFromConfig(packageName, (UnInstallConfig) null).isSuccess();
    }

    /**
     * Empty text means a null config; a parse failure is logged and the uninstall continues.
     */
    @Override
    public ResultParcel uninstallPackageFromConfig(String packageName, String configStr) throws RemoteException {
        UnInstallConfig unInstallConfig = null;
        try {
            if (!TextUtils.isEmpty(configStr)) {
                JSONObject jsonObject = new JSONObject(configStr);
                unInstallConfig = new UnInstallConfig.Builder().build();
                unInstallConfig.readFromJson(jsonObject);
            }
        } catch (Exception e) {
            AppLogger.warn(e);
        }
        return uninstallPackageFromConfig(packageName, unInstallConfig);
    }

    /**
     * Reads the record under the lock and does the file check outside it, so disk I/O does not
     * hold the monitor.
     */
    PackageRecord getValidApplication(String packageName) {
        PackageRecord a;
        synchronized (installedApps) {
            a = installedApps.get(packageName);
        }
        if (isApplicationValid(a)) {
            return a;
        }
        return null;
    }

    /**
     * Deletes the internal, device-protected, external data and external cache directories chosen
     * for the package's referrer.
     */
    @Override
    public void clearApplicationUserData(String packageName, IPackageDataObserver observer, int userId) {
        try {
            com.calvitia.sdk.context.DataDirectories directories = com.calvitia.sdk.context.DataDirectoryManager.get(
                    getDefault().getReferrer(packageName));
            FileUtils.deleteDirectory(directories.getDataDir(packageName));
            FileUtils.deleteDirectory(directories.getDeDataDir(packageName));
            FileUtils.deleteDirectory(directories.getExternalDataDir(packageName));
            FileUtils.deleteDirectory(directories.getExternalCacheDir(packageName));
            // The observer is called with true only after all four deletions; an exception earlier
            // skips the callback and is only logged.
            if (observer != null) {
                try {
                    observer.onRemoveCompleted(packageName, true);
                } catch (RemoteException e) {
                    AppLogger.error(e);
                }
            }
        } catch (Exception e) {
            AppLogger.error(e);
        }
    }

    /**
     * Hands an already built config straight to the install manager.
     */
    public ResultParcel installPackage(String originPath, NewInstallConfig config, String flags) {
        return packageInstaller.install(originPath, config, flags);
    }

    /**
     * Wraps the internal query result; a null result becomes an empty slice.
     */
    @Override
    public ParceledListSlice<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) {
        List<ResolveInfo> result = queryIntentActivitiesInternal(intent, resolvedType, flags, userId);
        if (result == null) {
            return com.calvitia.sdk.compat.ParceledListSliceCompat.create(Collections.emptyList());
        }
        return com.calvitia.sdk.compat.ParceledListSliceCompat.create(result);
    }

    /**
     * Copies the parcel's fields into a NewInstallConfig with a full-install SessionParams; if
     * building fails the install still runs with a null config.
     */
    public ResultParcel installPackageFromConfig(String originPath, InstallConfig configParcel, String flags) {
        NewInstallConfig config = null;
        if (configParcel != null) {
            try {
                NewInstallConfig.Builder builder = new NewInstallConfig.Builder();
                builder.setInstallerPackageName(configParcel.getInstallerPackageName());
                SessionParams params = new SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                if (configParcel.isUseExternalData()) {
                    // Install flag value 128 is set only when the parcel asks for external data.
                    params.installFlags = 128;
                }
                builder.setSessionParams(params);
                builder.setReferrer(configParcel.getReferrer());
                builder.setExtraJson(configParcel.getExtraJson());
                builder.setCpuAbi(configParcel.getCpuAbi());
                builder.setReplaceMode(configParcel.getReplaceMode());
                builder.setDexOptMode(configParcel.getDexOptMode());
                builder.setSplitApkPaths(configParcel.getSplitApkPaths());
                config = builder.build();
            } catch (Exception e) {
                AppLogger.warn(e);
            }
        }
        return packageInstaller.install(originPath, config, flags);
    }

    /**
     * Uninstalls the package, then, unless the config says to keep them, each static library it
     * used.
     */
    public ResultParcel uninstallPackageFromConfig(String packageName, UnInstallConfig config) {
        // Read before the uninstall, because getPackage no longer finds the package afterwards.
        List<String> pkgLibraries = getUsesStaticLibraries(packageName);
        ResultParcel result = packageInstaller.uninstall(packageName, config);
        // A null config counts as not keeping static libraries.
        boolean removeStaticLibraries = config != null ? !config.isKeepStaticLibraries() : true;
        if (result.isSuccess() && removeStaticLibraries && pkgLibraries != null) {
            for (String libPkg : pkgLibraries) {
                // Library uninstalls use a null config and their results are ignored; the returned
                // result is the main package's.
                packageInstaller.uninstall(libPkg, null);
            }
        }
        return result;
    }
}
