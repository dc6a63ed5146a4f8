/*
 * Wraps the virtual account service's asynchronous addAccount in an AccountManagerFuture. A
 * ResponseFuture makes the service call at once, on the caller's thread, and its
 * IAccountManagerResponse completes it: a result sets the Bundle, and an error sets a typed
 * exception. FutureTask then runs done, which posts the callback. getResult unwraps the stored
 * exception into the exceptions AccountManager callers expect.
 */
package com.calvitia.sdk.systemservice.accounts;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountManagerResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.calvitia.sdk.server.virtualservice.accounts.IAccountManager;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The account calls that hand back a future: each calls the attached IAccountManager with a
 * response, and the response's answer completes the future and reaches the callback on the
 * handler (the main thread's when none is given).
 */
public class AccountManagerClient {
    /**
     * Must be set through attachService before any call, because addAccount uses it without a null
     * check.
     */
    private IAccountManager mService;

    public void attachService(IAccountManager service) {
        mService = service;
    }

    /**
     * Asks the service to add an account of the type through its authenticator. When the answer
     * holds an intent and an activity is given, the activity starts it and the future waits for
     * the answer that follows.
     */
    public AccountManagerFuture<Bundle> addAccount(final String accountType, final String authTokenType, final String[] requiredFeatures, final Bundle addAccountOptions,
                                                   final Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return new ResponseFuture(activity, callback, handler) {
            @Override
            void doWork() throws RemoteException {
                // The boolean tells the service whether an activity can start the authenticator's
                // intent here. With no activity, the intent comes back inside the result Bundle.
                mService.addAccount(mResponse, accountType, authTokenType, requiredFeatures, activity != null, addAccountOptions);
            }
        }.start();
    }

    private abstract static class ResponseFuture extends FutureTask<Bundle> implements AccountManagerFuture<Bundle> {
        private final Activity mActivity;
        private final AccountManagerCallback<Bundle> mCallback;
        private final Handler mHandler;
        final IAccountManagerResponse mResponse = new IAccountManagerResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                Intent intent = result == null ? null : result.getParcelable(AccountManager.KEY_INTENT);
                // Starting the intent without calling set leaves the future pending until a later
                // onResult or onError arrives on this same response.
                if (intent != null && mActivity != null) {
                    mActivity.startActivity(intent);
                    return;
                }
                set(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Maps the service's error code to the exception getResult rethrows: canceled,
                // network, and anything else as an authenticator failure.
                if (errorCode == AccountManager.ERROR_CODE_CANCELED) {
                    setException(new OperationCanceledException(errorMessage));
                } else if (errorCode == AccountManager.ERROR_CODE_NETWORK_ERROR) {
                    setException(new IOException(errorMessage));
                } else {
                    setException(new AuthenticatorException(errorMessage));
                }
            }
        };

        ResponseFuture(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            // start never calls run, so this callable never executes; only set, setException or
            // cancel complete the future.
            super(() -> {
                throw new IllegalStateException("answered by the response only");
            });
            mActivity = activity;
            mCallback = callback;
            mHandler = handler;
        }

        abstract void doWork() throws RemoteException;

        /**
         * doWork runs synchronously on the caller's thread. A RemoteException from the binder call
         * completes the future with that exception, which result later wraps in an IOException.
         */
        ResponseFuture start() {
            try {
                doWork();
            } catch (RemoteException e) {
                setException(e);
            }
            return this;
        }

        /**
         * FutureTask calls done once, after set, setException or cancel. The callback is posted so
         * that it runs on the handler's thread, not where the answer arrived.
         */
        @Override
        protected void done() {
            if (mCallback != null) {
                (mHandler != null ? mHandler : new Handler(Looper.getMainLooper())).post(() -> mCallback.run(this));
            }
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            return result(null, null);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            return result(timeout, unit);
        }

        private Bundle result(Long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                // A null timeout means wait without limit. For example, getResult(5, SECONDS)
                // waits five seconds and then turns the TimeoutException into
                // OperationCanceledException.
                return timeout == null ? get() : get(timeout, unit);
            } catch (InterruptedException | TimeoutException | CancellationException e) {
                throw new OperationCanceledException(e);
            } catch (ExecutionException e) {
                // The cause is what onError or start stored. An ERROR_CODE_NETWORK_ERROR comes
                // back here as its IOException. A RemoteException matches none of the three types
                // and is wrapped in an IOException.
                Throwable cause = e.getCause();
                if (cause instanceof OperationCanceledException) {
                    throw (OperationCanceledException) cause;
                } else if (cause instanceof IOException) {
                    throw (IOException) cause;
                } else if (cause instanceof AuthenticatorException) {
                    throw (AuthenticatorException) cause;
                }
                throw new IOException(cause);
            }
        }
    }
}
