/*
 * Tests VirtualAccountManagerService under Robolectric, with the host application attached before
 * each test. The first test adds, lists, removes and observes accounts and checks the broadcasts
 * they send. The second round-trips passwords, user data, tokens, visibility and renaming. The
 * third covers the future from addAccount in three cases: with no authenticator, with a subclass
 * that answers with an intent, and with an activity that starts the intent.
 */
package com.calvitia.sdk.server.virtualservice.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountManagerResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.calvitia.sdk.context.HostContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VirtualAccountManagerServiceTest {
    /**
     * The two actions broadcasts() is expected to return, in the order asserted below.
     */
    private static final String CHANGED = "android.accounts.LOGIN_ACCOUNTS_CHANGED";
    private static final String CHECKIN = "android.server.checkin.CHECKIN_NOW";
    private final Account ann = new Account("ann", "com.guest");
    private Application app;
    /**
     * Built again in setUp, so no account state carries over from one test to the next.
     */
    private VirtualAccountManagerService service;

    /** Records the answer a response gets. */
    static class Response extends IAccountManagerResponse.Stub {
        /**
         * Holds only the latest result, because each later onResult overwrites it.
         */
        Bundle result;
        String error;

        public void onResult(Bundle value) { result = value; }
        /**
         * Joins code and message into one string; code 7 and message "bad" give "7 bad".
         */
        public void onError(int code, String message) { error = code + " " + message; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostContext.attach(app);
        service = new VirtualAccountManagerService();
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // The shadow keeps every broadcast sent so far, in order, so the list only grows within a
        // test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void explicitAccountsAreListedAnnouncedAndObserved() throws Exception {
        final List<String> heard = new ArrayList<>();
        AccountObserver observer = new AccountObserver() {
            public void onAccountChanged(int userId) { heard.add("changed " + userId); }
            public void onAccountRemoved(Account account, String pkgName, int userId) { heard.add("removed " + account.name); }
        };
        // Registered twice, yet heard gets one entry per change, so a second registration of the
        // same observer must be ignored.
        service.registerAccountObserver(observer);
        service.registerAccountObserver(observer);
        Account bob = new Account("bob", "com.other");
        assertTrue(service.addAccountExplicitly(ann, "pw", null));
        // A repeated add fails and sends neither a broadcast nor an observer call; the counts
        // below show this.
        assertFalse(service.addAccountExplicitly(ann, "pw", null));
        // A null password is accepted.
        assertTrue(service.addAccountExplicitly(bob, null, null));

        // Filtering by type leaves only ann, since bob's type is com.other.
        assertArrayEquals(new Account[]{ann}, service.getAccounts("com.guest", "com.guest.app"));
        assertArrayEquals(new Account[]{ann, bob}, service.getAccountsAsUser(null, 0, "com.guest.app"));
        // Both accounts belong to user 0, so user 10 sees none.
        assertEquals(0, service.getAccountsAsUser(null, 10, "com.guest.app").length);
        assertEquals(2, service.getAllAccounts().length);
        // The entries keep insertion order, and each one wraps its account in an account field.
        assertEquals(bob, service.getAllAccounts()[1].account);
        assertEquals(List.of("changed 0", "changed 0"), heard);
        // The checkin goes out with the first change only (then not for twelve hours).
        service.setPassword(ann, "new");
        // The two adds give CHANGED, CHECKIN, CHANGED, and setPassword counts as a change, adding
        // a third CHANGED.
        assertEquals(List.of(CHANGED, CHECKIN, CHANGED, CHANGED), broadcasts());

        // Removal tells the observer, by account name, but sends no new broadcast, so the count
        // stays at 4.
        assertTrue(service.removeAccountExplicitly(ann));
        assertEquals("removed ann", heard.get(heard.size() - 1));
        assertEquals(4, broadcasts().size());
        assertArrayEquals(new Account[]{bob}, service.getAccounts(null, "com.guest.app"));
    }

    @Test
    public void accountDataRoundTrips() throws Exception {
        service.addAccountExplicitly(ann, "pw", null);
        assertEquals("pw", service.getPassword(ann));
        service.setUserData(ann, "level", "7");
        assertEquals("7", service.getUserData(ann, "level"));

        service.setAuthToken(ann, "full", "t1");
        assertEquals("t1", service.peekAuthToken(ann, "full"));
        Response response = new Response();
        // A token is already stored, so the answer arrives through the response's onResult with
        // the token under KEY_AUTHTOKEN.
        service.getAuthToken(response, ann, "full", false, false, null);
        assertEquals("t1", response.result.getString(AccountManager.KEY_AUTHTOKEN));
        // Invalidation matches on account type and token value, not on the account, and removes
        // the stored token.
        service.invalidateAuthToken("com.guest", "t1");
        assertNull(service.peekAuthToken(ann, "full"));
        // The account remains, but its password now reads back as null.
        service.clearPassword(ann);
        assertNull(service.getPassword(ann));

        assertTrue(service.setAccountVisibility(ann, "com.guest.app", AccountManager.VISIBILITY_VISIBLE));
        assertEquals(AccountManager.VISIBILITY_VISIBLE, service.getAccountVisibility(ann, "com.guest.app"));
        assertEquals(Map.of("com.guest.app", AccountManager.VISIBILITY_VISIBLE), service.getPackagesAndVisibilityForAccount(ann));

        // Reuses the same Response, whose result now holds the rename answer in place of the token
        // bundle.
        service.renameAccount(response, ann, "anna");
        Account anna = new Account("anna", "com.guest");
        assertEquals("anna", response.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        // The renamed account keeps its old name on record, its user data and its place in the
        // type-filtered listing.
        assertEquals("ann", service.getPreviousName(anna));
        assertEquals("7", service.getUserData(anna, "level"));
        assertArrayEquals(new Account[]{anna}, service.getAccounts("com.guest", "com.guest.app"));
    }

    @Test
    public void futureAddAccountDeliversTheServiceAnswer() throws Exception {
        final List<AccountManagerFuture<Bundle>> called = new ArrayList<>();
        // called::add is the callback, and it receives the future itself once the main looper
        // runs.
        AccountManagerFuture<Bundle> future = service.addAccount("com.guest", null, null, null, null, called::add, null);
        // Callbacks are posted to the main looper, so it must be idled before called is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(future, called.get(0));
        try {
            // With no authenticator for the type, getResult throws an AuthenticatorException that
            // names the type.
            future.getResult();
            fail();
        } catch (AuthenticatorException e) {
            assertTrue(e.getMessage().contains("no authenticator for account type com.guest"));
        }

        final Intent login = new Intent("com.guest.LOGIN");
        // Overrides the binder-side addAccount so it answers at once with a bundle holding a login
        // intent.
        VirtualAccountManagerService withAuthenticator = new VirtualAccountManagerService() {
            @Override
            public void addAccount(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivity, Bundle optionsIn) {
                Bundle result = new Bundle();
                result.putParcelable(AccountManager.KEY_INTENT, login);
                try {
                    response.onResult(result);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        future = withAuthenticator.addAccount("com.guest", null, null, null, null, called::add, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The same Intent instance comes back, and the callback receives the second future.
        assertSame(login, future.getResult().getParcelable(AccountManager.KEY_INTENT));
        assertSame(future, called.get(1));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Given an activity and no callback, the future starts the intent from that activity and
        // is not done afterwards.
        future = withAuthenticator.addAccount("com.guest", null, null, null, activity, null, null);
        assertEquals("com.guest.LOGIN", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(future.isDone());
    }
}
