package com.calvitia.sdk.server.virtualservice.accounts;

import android.accounts.Account;

import java.util.List;

/** What the account store reports its changes to, and asks for the account types the guests may use. */
public interface AccountServiceCallbacks {
    void notifyAccountChanged(int userId);

    void notifyAccountRemoved(Account account, String pkgName, int userId);

    /**
     * The account types guest apps may use.
     */
    List<String> getAccountTypes();
}
