package com.calvitia.sdk.server.virtualservice.accounts;

import android.accounts.Account;

/** Hears of the virtual environment's account changes; registered with VirtualAccountManagerService. */
public interface AccountObserver {
    /**
     * Called with the virtual user whose accounts changed.
     */
    void onAccountChanged(int userId);

    /**
     * Carries the removed account with the package and virtual user it was removed for.
     */
    void onAccountRemoved(Account account, String pkgName, int userId);
}
