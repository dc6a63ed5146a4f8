package com.calvitia.sdk.server.virtualservice.accounts;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.calvitia.sdk.logger.AppLogger;
import com.calvitia.sdk.server.customservice.config.ConfigurationManagerService;
import com.calvitia.sdk.server.virtualservice.am.VirtualActivityManagerService;
import com.calvitia.sdk.systemservice.accounts.AccountManagerClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VirtualAccountManagerService extends IAccountManager.Stub {
    /**
     * Created lazily by getDefault under the class lock and never reset afterwards.
     */
    private static VirtualAccountManagerService sAmInstance;
    /**
     * The same client object is reused for every future-based call; getAttachedClient re-attaches
     * this service to it before each use.
     */
    private final AccountManagerClient mClient = new AccountManagerClient();
    /**
     * In-process listeners, distinct from the package listeners kept by the base service; every
     * read and write happens while holding this list's own monitor.
     */
    private final List<AccountObserver> mObservers = new ArrayList<>();
    /**
     * All binder calls below delegate to this object, and it calls back into the anonymous
     * callbacks declared here to report changes and to learn which account types are configured.
     */
    private final AccountManagerServiceBase mAccountService = new AccountManagerServiceBase(new AccountServiceCallbacks() {

        // 1000 × 60 × 60 × 12 = 43,200,000 milliseconds.
        private static final long CHECKIN_INTERVAL_MS = 1000L * 60 * 60 * 12; // 半天
        // Starting at zero makes the first check see a difference far larger than the interval, so
        // the first account change in a process always sends a checkin.
        private long mLastCheckinTime = 0L;

        // Requests a checkin at most once per interval
        private void maybeSendCheckin(int userId) {
            long currentTime = System.currentTimeMillis();
            // Using the absolute difference also fires when the wall clock moves back by more than
            // the interval. Example: last checkin at T, change at T plus 6 hours skips; change at
            // T plus 13 hours sends and moves the mark to that time.
            if (Math.abs(currentTime - mLastCheckinTime) > CHECKIN_INTERVAL_MS) {
                mLastCheckinTime = currentTime;
                Intent checkinIntent = new Intent("android.server.checkin.CHECKIN_NOW");
                // Sent through the virtual activity manager, so it reaches receivers as that
                // service routes broadcasts; the userId argument does not affect the target.
                VirtualActivityManagerService.getDefault().sendBroadcast(checkinIntent);
            }
        }

        @Override
        public void notifyAccountChanged(int userId) {
            // Broadcast on every change without throttling, and before the checkin and the
            // observers, so broadcast receivers hear of a change before in-process observers do.
            Intent accountChanged = new Intent("android.accounts.LOGIN_ACCOUNTS_CHANGED");
            VirtualActivityManagerService.getDefault().sendBroadcast(accountChanged);

            maybeSendCheckin(userId);
            synchronized (mObservers) {
                // The try wraps the whole loop, so the first Throwable from an observer ends
                // notification for the observers after it; the error is logged and not passed back
                // to the base service.
                try {
                    for (AccountObserver accountObserver : mObservers) {
                        accountObserver.onAccountChanged(userId);
                    }
                } catch (Throwable e) {
                    AppLogger.logError(e);
                }
            }
        }

        @Override
        public void notifyAccountRemoved(android.accounts.Account account, String pkgName, int userId) {
            // Holding the monitor during the loop makes a concurrent registerAccountObserver wait
            // until every observer has been called.
            synchronized (mObservers) {
                try {
                    for (AccountObserver accountObserver : mObservers) {
                        accountObserver.onAccountRemoved(account, pkgName, userId);
                    }
                } catch (Throwable e) {
                    AppLogger.logError(e);
                }
            }
        }

        @Override
        public List<String> getAccountTypes() {
            // Read from the configuration service on each call; nothing is cached in this class.
            return ConfigurationManagerService.getDefault().getConfiguration().getAccountTypes();
        }
    });

    /**
     * Locking on the class object ensures that concurrent first calls create only one instance.
     */
    public static VirtualAccountManagerService getDefault() {
        synchronized (VirtualAccountManagerService.class) {
            if (sAmInstance == null) {
                sAmInstance = new VirtualAccountManagerService();
            }
        }
        return sAmInstance;
    }

    /**
     * Attaches this service to the shared client on every call rather than once, so the client is
     * always bound before it is returned.
     */
    private AccountManagerClient getAttachedClient() {
        mClient.attachService(this);
        return mClient;
    }

    @Override
    public boolean accountAuthenticated(Account account) throws RemoteException {
        return this.mAccountService.accountAuthenticated(account);
    }

    /**
     * Delegates unchanged; the base service decides which user the account belongs to, while the
     * AsUser variant below passes an explicit userId.
     */
    @Override
    public void addAccount(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivity, Bundle optionsIn) {
        this.mAccountService.addAccount(response, accountType, authTokenType, requiredFeatures, expectActivity, optionsIn);
    }

    @Override
    public void addAccountAsUser(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivity, Bundle optionsIn, int userId) throws RemoteException {
        this.mAccountService.addAccountAsUser(response, accountType, authTokenType, requiredFeatures, expectActivity, optionsIn, userId);
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle extras) throws RemoteException {
        return this.mAccountService.addAccountExplicitly(account, password, extras);
    }

    @Override
    public boolean addAccountExplicitlyWithVisibility(Account account, String password, Bundle extras, Map packageToVisibility) throws RemoteException {
        return this.mAccountService.addAccountExplicitlyWithVisibility(account, password, extras, packageToVisibility);
    }

    @Override
    public void clearPassword(Account account) throws RemoteException {
        this.mAccountService.clearPassword(account);
    }

    @Override
    public void confirmCredentialsAsUser(IAccountManagerResponse response, Account account, Bundle options, boolean expectActivity, int userId) throws RemoteException {
        this.mAccountService.confirmCredentialsAsUser(response, account, options, expectActivity, userId);
    }

    @Override
    public void editProperties(IAccountManagerResponse response, String accountType, boolean expectActivity) throws RemoteException {
        this.mAccountService.editProperties(response, accountType, expectActivity);
    }

    @Override
    public void finishSessionAsUser(IAccountManagerResponse response, Bundle sessionBundle, boolean expectActivity, Bundle appInfo, int userId) throws RemoteException {
        this.mAccountService.finishSessionAsUser(response, sessionBundle, expectActivity, appInfo, userId);
    }

    @Override
    public int getAccountVisibility(Account account, String packageName) {
        return this.mAccountService.getAccountVisibility(account, packageName);
    }

    /**
     * Delegates unchanged; any filtering by type or calling package happens in the base service.
     */
    @Override
    public Account[] getAccounts(String accountType, String opPackageName) {
        return this.mAccountService.getAccounts(accountType, opPackageName);
    }

    @Override
    public Map getAccountsAndVisibilityForPackage(String packageName, String accountType) {
        return this.mAccountService.getAccountsAndVisibilityForPackage(packageName, accountType);
    }

    @Override
    public Account[] getAccountsAsUser(String accountType, int userId, String opPackageName) throws RemoteException {
        return this.mAccountService.getAccountsAsUser(accountType, userId, opPackageName);
    }

    @Override
    public void getAccountsByFeatures(IAccountManagerResponse response, String accountType, String[] features, String opPackageName) throws RemoteException {
        this.mAccountService.getAccountsByFeatures(response, accountType, features, opPackageName);
    }

    @Override
    public Account[] getAccountsByTypeForPackage(String type, String packageName, String opPackageName) throws RemoteException {
        return this.mAccountService.getAccountsByTypeForPackage(type, packageName, opPackageName);
    }

    @Override
    public Account[] getAccountsForPackage(String packageName, int uid, String opPackageName) {
        return this.mAccountService.getAccountsForPackage(packageName, uid, opPackageName);
    }

    /**
     * Not part of the binder interface; it passes the base service a one-element array holding 0
     * and returns its entries directly.
     */
    public AccountEntry[] getAllAccounts() {
        return this.mAccountService.getAllAccounts(new int[]{0});
    }

    @Override
    public void getAuthToken(IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, boolean expectActivity, Bundle loginOptions) throws RemoteException {
        this.mAccountService.getAuthToken(response, account, authTokenType, notifyOnAuthFailure, expectActivity, loginOptions);
    }

    @Override
    public void getAuthTokenLabel(IAccountManagerResponse response, String accountType, String authToken) throws RemoteException {
        this.mAccountService.getAuthTokenLabel(response, accountType, authToken);
    }

    @Override
    public AuthenticatorDescription[] getAuthenticatorTypes(int userId) {
        return this.mAccountService.getAuthenticatorTypes(userId);
    }

    @Override
    public Map getPackagesAndVisibilityForAccount(Account account) throws RemoteException {
        return this.mAccountService.getPackagesAndVisibilityForAccount(account);
    }

    @Override
    public String getPassword(Account account) {
        return this.mAccountService.getPassword(account);
    }

    @Override
    public String getPreviousName(Account account) throws RemoteException {
        return this.mAccountService.getPreviousName(account);
    }

    @Override
    public String getUserData(Account account, String key) {
        return this.mAccountService.getUserData(account, key);
    }

    @Override
    public void hasFeatures(IAccountManagerResponse response, Account account, String[] features, String opPackageName) throws RemoteException {
        this.mAccountService.hasFeatures(response, account, features, opPackageName);
    }

    @Override
    public void invalidateAuthToken(String accountType, String authToken) {
        this.mAccountService.invalidateAuthToken(accountType, authToken);
    }

    @Override
    public void isCredentialsUpdateSuggested(IAccountManagerResponse response, Account account, String statusToken) throws RemoteException {
        this.mAccountService.isCredentialsUpdateSuggested(response, account, statusToken);
    }

    @Override
    public boolean isMyVisibleAccountType(String accountType) {
        return this.mAccountService.isMyVisibleAccountType(accountType);
    }

    @Override
    public String peekAuthToken(Account account, String authToken) {
        return this.mAccountService.peekAuthToken(account, authToken);
    }

    /**
     * Registers by package and account types inside the base service, unlike
     * registerAccountObserver, which keeps Java objects in this class.
     */
    @Override
    public void registerAccountListener(String[] accountTypes, String packageName) throws RemoteException {
        this.mAccountService.registerAccountListener(accountTypes, packageName);
    }

    /**
     * Observers are compared with contains, that is by equals, so registering an equal observer
     * twice leaves a single entry and it is notified once per change.
     */
    public void registerAccountObserver(AccountObserver accountObserver) {
        synchronized (mObservers) {
            if (!mObservers.contains(accountObserver)) {
                mObservers.add(accountObserver);
            }
        }
    }

    @Override
    public void removeAccount(IAccountManagerResponse response, Account account, boolean expectActivity) throws RemoteException {
        // The result is delivered asynchronously through response, not as a return value.
        this.mAccountService.removeAccount(response, account, expectActivity);
    }

    @Override
    public void removeAccountAsUser(IAccountManagerResponse response, Account account, boolean expectActivity, int userId) throws RemoteException {
        this.mAccountService.removeAccountAsUser(response, account, expectActivity, userId);
    }

    @Override
    public boolean removeAccountExplicitly(Account account) {
        // Returns the base service's result directly, with no notification sent from this class.
        return this.mAccountService.removeAccountExplicitly(account);
    }

    @Override
    public void renameAccount(IAccountManagerResponse response, Account account, String newName) throws RemoteException {
        this.mAccountService.renameAccount(response, account, newName);
    }

    @Override
    public boolean setAccountVisibility(Account account, String packageName, int visibility) {
        return this.mAccountService.setAccountVisibility(account, packageName, visibility);
    }

    @Override
    public void setAuthToken(Account account, String authTokenType, String authToken) {
        this.mAccountService.setAuthToken(account, authTokenType, authToken);
    }

    @Override
    public void setPassword(Account account, String password) throws RemoteException {
        this.mAccountService.setPassword(account, password);
    }

    @Override
    public void setUserData(Account account, String key, String value) throws RemoteException {
        this.mAccountService.setUserData(account, key, value);
    }

    @Override
    public void startAddAccountSession(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivity, Bundle optionsIn) throws RemoteException {
        this.mAccountService.startAddAccountSession(response, accountType, authTokenType, requiredFeatures, expectActivity, optionsIn);
    }

    @Override
    public void startUpdateCredentialsSession(IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivity, Bundle loginOptions) throws RemoteException {
        this.mAccountService.startUpdateCredentialsSession(response, account, authTokenType, expectActivity, loginOptions);
    }

    /**
     * Must receive the same account types and package used in registerAccountListener for the base
     * service to match the registration.
     */
    @Override
    public void unregisterAccountListener(String[] accountTypes, String packageName) throws RemoteException {
        this.mAccountService.unregisterAccountListener(accountTypes, packageName);
    }

    @Override
    public void updateCredentials(IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivity, Bundle loginOptions) throws RemoteException {
        this.mAccountService.updateCredentials(response, account, authTokenType, expectActivity, loginOptions);
    }

    /**
     * Unlike the binder overload above, this returns a future and delivers the result to callback
     * on handler. That flow runs through the client attached by getAttachedClient.
     */
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures, Bundle addAccountOptions, Activity context, AccountManagerCallback<Bundle> callback, Handler handler) {
        // The callback and handler are handed to the client unchanged, and the returned future
        // comes from the client, not from mAccountService.
        return getAttachedClient().addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, context, callback, handler);
    }
}
