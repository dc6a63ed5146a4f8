package com.calvitia.sdk.server.virtualservice.accounts;

import android.accounts.Account;

import java.util.HashMap;
import java.util.Map;

/** One account of one user in the account store, with all that is kept for it. */
public class AccountEntry {
    public final int userId;
    public Account account;
    public String password;
    public String previousName;
    public final Map<String, String> userData = new HashMap<>();
    /** Auth tokens by token type. */
    public final Map<String, String> authTokens = new HashMap<>();
    /** Visibility by package name. */
    public final Map<String, Integer> visibility = new HashMap<>();

    public AccountEntry(int userId, Account account, String password) {
        this.userId = userId;
        this.account = account;
        this.password = password;
    }
}
