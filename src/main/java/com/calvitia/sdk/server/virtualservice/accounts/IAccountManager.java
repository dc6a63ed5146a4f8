/*
 * Declares the account calls a guest app can make on the virtual account manager, and a Stub base
 * class that the service extends to answer them. The Stub only attaches itself as the local
 * interface, so callers in the same process get the service object itself from the binder. Calls
 * that take an IAccountManagerResponse deliver their result through that response and return
 * nothing, while the rest return their answer directly.
 */
package com.calvitia.sdk.server.virtualservice.accounts;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder contract of the virtual account manager: the account calls a guest app makes. The
 * service answers them in the host's process, so the Stub is its local binder.
 */
public interface IAccountManager extends IInterface {
    boolean accountAuthenticated(Account account) throws RemoteException;

    /**
     * Follows the framework call of the same name: expectActivity says whether the caller can
     * start an activity the authenticator hands back, and optionsIn carries the caller's options
     * to the authenticator.
     */
    void addAccount(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivity, Bundle optionsIn) throws RemoteException;

    /**
     * Same request as addAccount, but the userId to act for is passed explicitly rather than taken
     * from the caller.
     */
    void addAccountAsUser(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivity, Bundle optionsIn, int userId) throws RemoteException;

    boolean addAccountExplicitly(Account account, String password, Bundle extras) throws RemoteException;

    /**
     * packageToVisibility is a raw Map, keyed by package name, of the visibility each package gets
     * for the new account.
     */
    boolean addAccountExplicitlyWithVisibility(Account account, String password, Bundle extras, Map packageToVisibility) throws RemoteException;

    void clearPassword(Account account) throws RemoteException;

    void confirmCredentialsAsUser(IAccountManagerResponse response, Account account, Bundle options, boolean expectActivity, int userId) throws RemoteException;

    void editProperties(IAccountManagerResponse response, String accountType, boolean expectActivity) throws RemoteException;

    void finishSessionAsUser(IAccountManagerResponse response, Bundle sessionBundle, boolean expectActivity, Bundle appInfo, int userId) throws RemoteException;

    /**
     * The visibility is returned as an int level, the same kind of value setAccountVisibility
     * takes.
     */
    int getAccountVisibility(Account account, String packageName) throws RemoteException;

    Account[] getAccounts(String accountType, String opPackageName) throws RemoteException;

    /**
     * Returns a raw Map from each account to its visibility for packageName, limited to
     * accountType.
     */
    Map getAccountsAndVisibilityForPackage(String packageName, String accountType) throws RemoteException;

    Account[] getAccountsAsUser(String accountType, int userId, String opPackageName) throws RemoteException;

    void getAccountsByFeatures(IAccountManagerResponse response, String accountType, String[] features, String opPackageName) throws RemoteException;

    Account[] getAccountsByTypeForPackage(String type, String packageName, String opPackageName) throws RemoteException;

    Account[] getAccountsForPackage(String packageName, int uid, String opPackageName) throws RemoteException;

    void getAuthToken(IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, boolean expectActivity, Bundle loginOptions) throws RemoteException;

    void getAuthTokenLabel(IAccountManagerResponse response, String accountType, String authToken) throws RemoteException;

    /**
     * Authenticators are asked for by userId, so each user can see a different set of account
     * types.
     */
    AuthenticatorDescription[] getAuthenticatorTypes(int userId) throws RemoteException;

    Map getPackagesAndVisibilityForAccount(Account account) throws RemoteException;

    String getPassword(Account account) throws RemoteException;

    String getPreviousName(Account account) throws RemoteException;

    String getUserData(Account account, String key) throws RemoteException;

    /**
     * The features are checked against the account, and the outcome arrives through the response
     * rather than as a return value.
     */
    void hasFeatures(IAccountManagerResponse response, Account account, String[] features, String opPackageName) throws RemoteException;

    void invalidateAuthToken(String accountType, String authToken) throws RemoteException;

    void isCredentialsUpdateSuggested(IAccountManagerResponse response, Account account, String statusToken) throws RemoteException;

    boolean isMyVisibleAccountType(String accountType) throws RemoteException;

    String peekAuthToken(Account account, String authToken) throws RemoteException;

    /**
     * Paired with unregisterAccountListener; both take the same account types and package name.
     */
    void registerAccountListener(String[] accountTypes, String packageName) throws RemoteException;

    /**
     * Unlike removeAccountExplicitly, which returns a boolean at once, this reports its outcome
     * through the response.
     */
    void removeAccount(IAccountManagerResponse response, Account account, boolean expectActivity) throws RemoteException;

    void removeAccountAsUser(IAccountManagerResponse response, Account account, boolean expectActivity, int userId) throws RemoteException;

    boolean removeAccountExplicitly(Account account) throws RemoteException;

    void renameAccount(IAccountManagerResponse response, Account account, String newName) throws RemoteException;

    /**
     * Takes the same int visibility levels that getAccountVisibility returns, and reports success
     * as a boolean.
     */
    boolean setAccountVisibility(Account account, String packageName, int visibility) throws RemoteException;

    void setAuthToken(Account account, String authTokenType, String authToken) throws RemoteException;

    void setPassword(Account account, String password) throws RemoteException;

    void setUserData(Account account, String key, String value) throws RemoteException;

    void startAddAccountSession(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivity, Bundle optionsIn) throws RemoteException;

    void startUpdateCredentialsSession(IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivity, Bundle loginOptions) throws RemoteException;

    void unregisterAccountListener(String[] accountTypes, String packageName) throws RemoteException;

    void updateCredentials(IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivity, Bundle loginOptions) throws RemoteException;

    /** The service's local binder. */
    abstract class Stub extends Binder implements IAccountManager {
        /**
         * The interface token under which attachInterface registers this object and which
         * queryLocalInterface must be given to find it.
         */
        private static final String DESCRIPTOR = "com.calvitia.sdk.server.virtualservice.accounts.IAccountManager";

        public Stub() {
            // Registering here lets queryLocalInterface(DESCRIPTOR) return this Stub, so a caller
            // in the same process calls the service methods directly without parceling arguments.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is both the binder and the interface, so it is its own binder.
            return this;
        }
    }
}
