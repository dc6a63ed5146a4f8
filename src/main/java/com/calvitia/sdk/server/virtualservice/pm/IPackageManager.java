/*
 * Declares the calls the virtual package manager answers for guest packages: package, application
 * and component lookups, intent resolution, permission and signature checks, install and
 * uninstall, component enabled states and data clearing. Each call may throw RemoteException, as
 * binder methods do. Besides framework info types it returns the SDK's own records such as
 * referrers, environment info, launch info and package details.
 */
package com.calvitia.sdk.server.virtualservice.pm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ParceledListSlice;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.RemoteException;

import com.calvitia.sdk.model.EnvironmentInfo;
import com.calvitia.sdk.model.InstallConfig;
import com.calvitia.sdk.model.PackageDetailInfo;
import com.calvitia.sdk.model.ResultParcel;
import com.calvitia.sdk.server.virtualservice.am.LaunchActivityInfo;

import java.util.List;

/** The virtual package manager's binder interface, served by VirtualPackageManagerService. */
public interface IPackageManager extends android.os.IInterface {
    boolean activitySupportsIntent(ComponentName componentName, Intent intent, String resolvedType) throws RemoteException;

    /**
     * Argument order is permission then package name, the reverse of
     * VirtualPermissionManagerService.checkPermission(packageName, permission), plus a user id;
     * swapping them when forwarding checks the wrong names.
     */
    int checkPermission(String permission, String packageName, int userId) throws RemoteException;

    int checkSignatures(String pkg1, String pkg2) throws RemoteException;

    /**
     * Identifies the caller by uid, with a package name passed alongside.
     */
    int checkUidPermission(String permission, int uid, String packageName) throws RemoteException;

    int checkUidSignatures(int uid1, int uid2) throws RemoteException;

    ActivityInfo getActivityInfo(ComponentName component, int flags, int userId) throws RemoteException;

    ApplicationInfo getApplicationInfo(String packageName, int flags) throws RemoteException;

    /**
     * The AsUser form adds a user id; the plain form takes none.
     */
    ApplicationInfo getApplicationInfoAsUser(String packageName, int flags, int userId) throws RemoteException;

    int getComponentEnabledSetting(ComponentName component, int userId) throws RemoteException;

    String[] getDangerousPermissions(String packageName) throws RemoteException;

    String getHostPackageName(String packageName) throws RemoteException;

    /**
     * ParceledListSlice pages its items across binder transactions, so large lists avoid the
     * transaction size limit.
     */
    ParceledListSlice<ApplicationInfo> getInstalledApplications(int flags) throws RemoteException;

    /**
     * Returns the SDK's own ParcelableList of PackageDetailInfo rather than a ParceledListSlice.
     */
    ParcelableList<PackageDetailInfo> getInstalledPackageDetails(int flags) throws RemoteException;

    List<String> getInstalledPackageNames() throws RemoteException;

    ParceledListSlice<PackageInfo> getInstalledPackages(int flags) throws RemoteException;

    String getInstallerPackageName(String packageName) throws RemoteException;

    InstrumentationInfo getInstrumentationInfo(ComponentName component, int flags) throws RemoteException;

    LaunchActivityInfo getLaunchActivityInfoForPackage(String packageName) throws RemoteException;

    Intent getLaunchIntentForPackage(String packageName) throws RemoteException;

    String getNameForUid(int uid) throws RemoteException;

    List<String> getNamesForReferrer(String referrer) throws RemoteException;

    PackageDetailInfo getPackageDetailInfo(String packageName, int flags) throws RemoteException;

    EnvironmentInfo getPackageEnvironmentInfo(String packageName) throws RemoteException;

    PackageInfo getPackageInfo(String packageName, int flags) throws RemoteException;

    /**
     * The per-kind component lists for one package use ParcelableList, the type PackageInfoUtils
     * builds with its generate*Infos methods.
     */
    ParcelableList<ActivityInfo> getPackageInfoActivities(String packageName, int flags) throws RemoteException;

    PackageInfo getPackageInfoAsUser(String packageName, int flags, int userId) throws RemoteException;

    ParcelableList<ProviderInfo> getPackageInfoProviders(String packageName, int flags) throws RemoteException;

    ParcelableList<ActivityInfo> getPackageInfoReceivers(String packageName, int flags) throws RemoteException;

    ParcelableList<ServiceInfo> getPackageInfoServices(String packageName, int flags) throws RemoteException;

    /**
     * Hands out the installer interface declared alongside this one.
     */
    IPackageInstaller getPackageInstaller() throws RemoteException;

    int getPackageUid(String packageName, int flags, int userId) throws RemoteException;

    String[] getPackagesForUid(int uid) throws RemoteException;

    PermissionGroupInfo getPermissionGroupInfo(String name, int flags) throws RemoteException;

    PermissionInfo getPermissionInfo(String name, int flags) throws RemoteException;

    ProviderInfo getProviderInfo(ComponentName component, int flags, int userId) throws RemoteException;

    ActivityInfo getReceiverInfo(ComponentName component, int flags, int userId) throws RemoteException;

    /**
     * ReceiverInfo is a separate type from the ActivityInfo that getReceiverInfo returns for the
     * same component.
     */
    ReceiverInfo getReceiverInfoFromComponent(ComponentName component, int flags, int userId) throws RemoteException;

    /**
     * Takes a process name and a matchProcess flag besides the package name.
     */
    ParcelableList<ReceiverInfo> getReceiverInfos(String packageName, String processName, int flags, boolean matchProcess) throws RemoteException;

    String getReferrer(String packageName) throws RemoteException;

    String getServerPackageName() throws RemoteException;

    ServiceInfo getServiceInfo(ComponentName component, int flags, int userId) throws RemoteException;

    int getUidForSharedUser(String sharedUserName) throws RemoteException;

    /**
     * Two install entry points: this one takes a typed InstallConfig, the next takes the config as
     * a JSON string; both take the source APK path and a flags string and report through
     * ResultParcel.
     */
    ResultParcel installPackage(String originPath, InstallConfig config, String flags) throws RemoteException;

    ResultParcel installPackageFromConfig(String originPath, String configJson, String flags) throws RemoteException;

    boolean isPackageInstallationInProgress(String packageName) throws RemoteException;

    boolean isPackageInstalled(String packageName) throws RemoteException;

    ParceledListSlice<ProviderInfo> queryContentProviders(String processName, int uid, int flags) throws RemoteException;

    ParceledListSlice<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    ParceledListSlice<ResolveInfo> queryIntentContentProviders(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    ParceledListSlice<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    ParceledListSlice<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    /**
     * Takes no resolved type, unlike resolveIntent and resolveService.
     */
    ResolveInfo resolveActivityAsUser(Intent intent, int flags, int userId) throws RemoteException;

    ProviderInfo resolveContentProvider(String name, int flags, int userId) throws RemoteException;

    ResolveInfo resolveIntent(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    ResolveInfo resolveService(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    /**
     * ComponentEnabledSettings keeps such states per user, with DEFAULT meaning no override.
     */
    void setComponentEnabledSetting(ComponentName component, int newState, int flags, int userId) throws RemoteException;

    /**
     * Reports success as a boolean, while uninstallPackageFromConfig reports through ResultParcel
     * and takes its config as JSON.
     */
    boolean uninstallPackage(String packageName, boolean keepData) throws RemoteException;

    ResultParcel uninstallPackageFromConfig(String packageName, String configJson) throws RemoteException;

    /**
     * Completion comes back through the framework's IPackageDataObserver callback, not a return
     * value.
     */
    void clearApplicationUserData(String packageName, IPackageDataObserver observer, int userId) throws RemoteException;

    /** The service side: a local binder that answers in-process callers directly. */
    abstract class Stub extends android.os.Binder implements IPackageManager {
        /**
         * Callers look the interface up by this exact string, so it must not change.
         */
        private static final String DESCRIPTOR = "com.calvitia.sdk.server.virtualservice.pm.IPackageManager";

        public Stub() {
            // attachInterface makes queryLocalInterface(DESCRIPTOR) return this object, so a
            // caller in the same process uses it directly without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
