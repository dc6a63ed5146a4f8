/*
 * Every read or write of the per-user maps happens while holding this object's lock, but change
 * and removal notices go to the callbacks only after the lock is released, so callback code never
 * runs with this store locked. Lookups of a single account go through entry and so read user 0's
 * map, while listing and removal take a user id. Methods given an IAccountManagerResponse answer
 * it through answer, noAuthenticator or onError. A RemoteException from the response is logged
 * rather than thrown.
 */
package com.calvitia.sdk.server.virtualservice.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.RemoteException;

import com.calvitia.sdk.logger.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the virtual environment's account store (it lives in src/main, beside its caller;
 * a real store would outgrow all its callers). Accounts are kept in memory per user, with password,
 * user data, auth tokens, visibility and previous name. Adding, renaming and password changes are
 * reported as account changes, removals as removals, through the callbacks. Calls without a user
 * are user 0's. Calls that need a guest app's authenticator answer their response with an error
 * that says so: the stand-in runs no authenticators.
 */
public class AccountManagerServiceBase {
    /**
     * Supplies the allowed account types and receives account change and removal notices.
     */
    private final AccountServiceCallbacks mCallbacks;
    /** Accounts by user id, each user's in the order they were added. */
    private final Map<Integer, Map<Account, AccountEntry>> mUsers = new HashMap<>();

    public AccountManagerServiceBase(AccountServiceCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Creates the map on first use, so even a read adds an empty map for an unknown user. Because
     * it may insert into mUsers, a plain HashMap, callers must hold the lock. The insertion order
     * it keeps is the order the listing methods return.
     */
    private Map<Account, AccountEntry> user(int userId) {
        Map<Account, AccountEntry> accounts = mUsers.get(userId);
        if (accounts == null) {
            accounts = new LinkedHashMap<>();
            mUsers.put(userId, accounts);
        }
        return accounts;
    }

    /**
     * Account keys match by name and type, so a new Account with the same values finds the entry;
     * a null account gives null without touching the map.
     */
    private AccountEntry entry(Account account) {
        return account == null ? null : user(0).get(account);
    }

    /**
     * A RemoteException, for example when the caller has gone away, is logged and dropped, so the
     * calling method still returns normally.
     */
    private static void answer(IAccountManagerResponse response, Bundle result) {
        try {
            response.onResult(result);
        } catch (RemoteException e) {
            AppLogger.logError(e);
        }
    }

    /**
     * A null accountType is printed as "null" in the message.
     */
    private static void noAuthenticator(IAccountManagerResponse response, String accountType) {
        try {
            response.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                    "no authenticator for account type " + accountType + " in the virtual environment");
        } catch (RemoteException e) {
            AppLogger.logError(e);
        }
    }

    private static Bundle accountBundle(Account account) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
    }

    /**
     * True just when user 0 holds the account; no credentials are checked.
     */
    public synchronized boolean accountAuthenticated(Account account) {
        return entry(account) != null;
    }

    public void addAccount(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivity, Bundle optionsIn) {
        addAccountAsUser(response, accountType, authTokenType, requiredFeatures, expectActivity, optionsIn, 0);
    }

    public void addAccountAsUser(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivity, Bundle optionsIn, int userId) {
        noAuthenticator(response, accountType);
    }

    public boolean addAccountExplicitly(Account account, String password, Bundle extras) {
        return addAccountExplicitlyWithVisibility(account, password, extras, null);
    }

    public boolean addAccountExplicitlyWithVisibility(Account account, String password, Bundle extras, Map<String, Integer> packageToVisibility) {
        synchronized (this) {
            // A null or already present account (same name and type) returns false, and in that
            // case no change notice is sent.
            if (account == null || entry(account) != null) {
                return false;
            }
            AccountEntry entry = new AccountEntry(account, password);
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Bundle.getString gives null for a value that is not a String, so such extras
                    // are kept as null user data.
                    entry.userData.put(key, extras.getString(key));
                }
            }
            if (packageToVisibility != null) {
                // putAll copies the mappings, so later changes to the caller's map do not reach
                // the entry.
                entry.visibility.putAll(packageToVisibility);
            }
            user(0).put(account, entry);
        }
        mCallbacks.notifyAccountChanged(0);
        return true;
    }

    public void clearPassword(Account account) {
        // Because it goes through setPassword, clearing also drops the auth tokens and sends a
        // change notice, unless the account is unknown.
        setPassword(account, null);
    }

    public void confirmCredentialsAsUser(IAccountManagerResponse response, Account account, Bundle options, boolean expectActivity, int userId) {
        noAuthenticator(response, account.type);
    }

    public void editProperties(IAccountManagerResponse response, String accountType, boolean expectActivity) {
        noAuthenticator(response, accountType);
    }

    public void finishSessionAsUser(IAccountManagerResponse response, Bundle sessionBundle, boolean expectActivity, Bundle appInfo, int userId) {
        // A null sessionBundle leaves the account type in the error message null.
        noAuthenticator(response, sessionBundle == null ? null : sessionBundle.getString(AccountManager.KEY_ACCOUNT_TYPE));
    }

    public synchronized int getAccountVisibility(Account account, String packageName) {
        AccountEntry entry = entry(account);
        Integer visibility = entry == null ? null : entry.visibility.get(packageName);
        // An unknown account, or a package with no stored visibility, gives VISIBILITY_UNDEFINED.
        return visibility == null ? AccountManager.VISIBILITY_UNDEFINED : visibility;
    }

    public Account[] getAccounts(String accountType, String opPackageName) {
        return getAccountsAsUser(accountType, 0, opPackageName);
    }

    public synchronized Map<Account, Integer> getAccountsAndVisibilityForPackage(String packageName, String accountType) {
        Map<Account, Integer> result = new LinkedHashMap<>();
        // This runs under the same lock as getAccountsAsUser and getAccountVisibility, and Java
        // lets the same thread take that lock again, so the list and the visibilities are read as
        // one snapshot.
        for (Account account : getAccountsAsUser(accountType, 0, packageName)) {
            result.put(account, getAccountVisibility(account, packageName));
        }
        return result;
    }

    public synchronized Account[] getAccountsAsUser(String accountType, int userId, String opPackageName) {
        List<Account> accounts = new ArrayList<>();
        for (Account account : user(userId).keySet()) {
            // A null type lists all of the user's accounts. Example: if user 0 holds a (type x)
            // and then b (type y), asking for type y gives [b], and asking for null gives [a, b].
            if (accountType == null || accountType.equals(account.type)) {
                accounts.add(account);
            }
        }
        return accounts.toArray(new Account[0]);
    }

    public void getAccountsByFeatures(IAccountManagerResponse response, String accountType, String[] features, String opPackageName) {
        // Checking features needs an authenticator, so any non-empty feature list is refused; a
        // null or empty one is answered with every account of the type under KEY_ACCOUNTS.
        if (features != null && features.length > 0) {
            noAuthenticator(response, accountType);
            return;
        }
        Bundle result = new Bundle();
        result.putParcelableArray(AccountManager.KEY_ACCOUNTS, getAccounts(accountType, opPackageName));
        answer(response, result);
    }

    public Account[] getAccountsByTypeForPackage(String type, String packageName, String opPackageName) {
        return getAccounts(type, opPackageName);
    }

    public Account[] getAccountsForPackage(String packageName, int uid, String opPackageName) {
        return getAccounts(null, opPackageName);
    }

    public synchronized AccountEntry[] getAllAccounts(int[] userIds) {
        List<AccountEntry> entries = new ArrayList<>();
        // Users are read in the order given. A repeated id adds its accounts twice, and an unknown
        // id adds none but gets an empty map.
        for (int userId : userIds) {
            entries.addAll(user(userId).values());
        }
        return entries.toArray(new AccountEntry[0]);
    }

    /** A token already set for the account is answered; getting a new one needs the authenticator. */
    public void getAuthToken(IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, boolean expectActivity, Bundle loginOptions) {
        String token = peekAuthToken(account, authTokenType);
        // peekAuthToken also gives null for an unknown account, so that case gets the same
        // no-authenticator error.
        if (token == null) {
            noAuthenticator(response, account.type);
            return;
        }
        Bundle result = accountBundle(account);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        answer(response, result);
    }

    public void getAuthTokenLabel(IAccountManagerResponse response, String accountType, String authToken) {
        noAuthenticator(response, accountType);
    }

    public AuthenticatorDescription[] getAuthenticatorTypes(int userId) {
        // No authenticators are registered, so the answer is empty for every user.
        return new AuthenticatorDescription[0];
    }

    public synchronized Map<String, Integer> getPackagesAndVisibilityForAccount(Account account) {
        AccountEntry entry = entry(account);
        // A copy is returned, so callers can change it without touching the stored visibilities.
        return entry == null ? new HashMap<String, Integer>() : new HashMap<>(entry.visibility);
    }

    public synchronized String getPassword(Account account) {
        AccountEntry entry = entry(account);
        return entry == null ? null : entry.password;
    }

    public synchronized String getPreviousName(Account account) {
        AccountEntry entry = entry(account);
        return entry == null ? null : entry.previousName;
    }

    public synchronized String getUserData(Account account, String key) {
        AccountEntry entry = entry(account);
        return entry == null ? null : entry.userData.get(key);
    }

    public void hasFeatures(IAccountManagerResponse response, Account account, String[] features, String opPackageName) {
        noAuthenticator(response, account.type);
    }

    public synchronized void invalidateAuthToken(String accountType, String authToken) {
        for (AccountEntry entry : user(0).values()) {
            if (entry.account.type.equals(accountType)) {
                // Matching is on the token value, whatever its token type, across user 0's
                // accounts of the given type.
                entry.authTokens.values().remove(authToken);
            }
        }
    }

    public void isCredentialsUpdateSuggested(IAccountManagerResponse response, Account account, String statusToken) {
        noAuthenticator(response, account.type);
    }

    public boolean isMyVisibleAccountType(String accountType) {
        // The allowed types are asked of the callbacks on each call, not kept here.
        return mCallbacks.getAccountTypes().contains(accountType);
    }

    public synchronized String peekAuthToken(Account account, String authTokenType) {
        AccountEntry entry = entry(account);
        return entry == null ? null : entry.authTokens.get(authTokenType);
    }

    /** Every account change is broadcast to all, so the stand-in keeps no listeners. */
    public void registerAccountListener(String[] accountTypes, String packageName) {
    }

    public void removeAccount(IAccountManagerResponse response, Account account, boolean expectActivity) {
        removeAccountAsUser(response, account, expectActivity, 0);
    }

    public void removeAccountAsUser(IAccountManagerResponse response, Account account, boolean expectActivity, int userId) {
        Bundle result = new Bundle();
        // KEY_BOOLEAN_RESULT is true only when the account existed for that user.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, remove(account, userId));
        answer(response, result);
    }

    public boolean removeAccountExplicitly(Account account) {
        return remove(account, 0);
    }

    private boolean remove(Account account, int userId) {
        synchronized (this) {
            // The removal notice is sent only when something was removed, and only after the lock
            // is released.
            if (user(userId).remove(account) == null) {
                return false;
            }
        }
        mCallbacks.notifyAccountRemoved(account, null, userId);
        return true;
    }

    public void renameAccount(IAccountManagerResponse response, Account account, String newName) {
        // Only the name changes; the type is kept.
        Account renamed = new Account(newName, account.type);
        synchronized (this) {
            AccountEntry entry = entry(account);
            // Fails with ERROR_CODE_BAD_ARGUMENTS when the account is unknown or the new name is
            // taken. Renaming to the current name also fails, since entry(renamed) then finds the
            // account itself.
            if (entry == null || entry(renamed) != null) {
                try {
                    response.onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "cannot rename " + account + " to " + newName);
                } catch (RemoteException e) {
                    AppLogger.logError(e);
                }
                return;
            }
            // The old key must be removed before the entry is put under the new one, because the
            // key is an Account compared by name and type. The entry keeps its password, tokens,
            // user data and visibility. Example: renaming a to b of type x stores previousName a
            // under the key (b, x).
            user(0).remove(account);
            entry.previousName = account.name;
            entry.account = renamed;
            user(0).put(renamed, entry);
        }
        mCallbacks.notifyAccountChanged(0);
        answer(response, accountBundle(renamed));
    }

    public synchronized boolean setAccountVisibility(Account account, String packageName, int visibility) {
        AccountEntry entry = entry(account);
        if (entry == null) {
            return false;
        }
        // Any int is stored as given; only an unknown account makes this return false.
        entry.visibility.put(packageName, visibility);
        return true;
    }

    public synchronized void setAuthToken(Account account, String authTokenType, String authToken) {
        AccountEntry entry = entry(account);
        if (entry != null) {
            // A null token is stored too, after which peekAuthToken answers null as if no token
            // were set.
            entry.authTokens.put(authTokenType, authToken);
        }
    }

    /** A new password drops the account's auth tokens, which were got with the old one. */
    public void setPassword(Account account, String password) {
        synchronized (this) {
            AccountEntry entry = entry(account);
            if (entry == null) {
                return;
            }
            entry.password = password;
            entry.authTokens.clear();
        }
        // Sent only when the account existed.
        mCallbacks.notifyAccountChanged(0);
    }

    public synchronized void setUserData(Account account, String key, String value) {
        AccountEntry entry = entry(account);
        if (entry != null) {
            // An existing value under the key is overwritten, and no change notice is sent for
            // user data.
            entry.userData.put(key, value);
        }
    }

    public void startAddAccountSession(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivity, Bundle optionsIn) {
        noAuthenticator(response, accountType);
    }

    public void startUpdateCredentialsSession(IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivity, Bundle loginOptions) {
        noAuthenticator(response, account.type);
    }

    public void unregisterAccountListener(String[] accountTypes, String packageName) {
    }

    public void updateCredentials(IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivity, Bundle loginOptions) {
        noAuthenticator(response, account.type);
    }
}
