package com.calvitia.sdk.server.virtualservice.accounts;

import android.accounts.Account;

import java.util.HashMap;
import java.util.Map;

/** One account of one user in the account store, with all that is kept for it. */
public class AccountEntry {
    /**
     * Not final, because a rename replaces the Account while the entry and its data stay.
     */
    public Account account;
    public String password;
    /**
     * A rename sets this to the name before the rename. It stays null if the account was never
     * renamed.
     */
    public String previousName;
    public final Map<String, String> userData = new HashMap<>();
    /** Auth tokens by token type. */
    public final Map<String, String> authTokens = new HashMap<>();
    /** Visibility by package name. */
    public final Map<String, Integer> visibility = new HashMap<>();

    public AccountEntry(Account account, String password) {
        this.account = account;
        this.password = password;
    }
}
