/*
 * Defines a Binder interface with a single call, onReceive, that carries an optional Intent
 * between processes. Proxy.onReceive writes the descriptor token, a presence flag and the Intent
 * into a Parcel and sends it through the remote IBinder. Stub.onTransact reads that layout back in
 * the same order and calls the local onReceive. asInterface picks either the local object or a new
 * Proxy, and a fallback set once through setDefaultImpl is used when the remote side does not
 * handle the call. Static counters are updated on each call, and their parity decides whether
 * several methods return or throw.
 */
package com.calvitia.sdk.server.customservice.broadcast;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBroadcastReceiver extends IInterface {
    void onReceive(Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements IBroadcastReceiver {
        // Counters stirred on every call; some of their states make a call throw.
        private static int sRecursionGuard = 0;
        /**
         * Transaction code that onTransact matches and that Proxy sends, so both sides must use
         * the same value.
         */
        static final int TRANSACTION_onReceive = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Written as the interface token by Proxy and checked by enforceInterface in onTransact,
         * and also used to find the local object in asInterface.
         */
        private static final String DESCRIPTOR = "com.calvitia.sdk.server.customservice.broadcast.IBroadcastReceiver";
        private static int sCallDepth = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the fallback only when both parity checks come out odd; otherwise throw null
         * raises a NullPointerException. From the initial counters, step is 0 + 103 = 103 (odd),
         * and next is 0 ^ 0x6f plus 0, which is 111 (odd), so the stored fallback is returned.
         */
        public static IBroadcastReceiver getDefaultImpl() {
            int step = sRecursionGuard + 104 - 1;
            sCallDepth = step % 128;
            if (step % 2 != 0) {
                IBroadcastReceiver defaultImpl = Proxy.sDefaultImpl;
                int guard = sRecursionGuard;
                int next = (guard ^ 0x6f) + ((guard & 0x6f) << 1);
                sCallDepth = next % 128;
                if (next % 2 != 0) {
                    return defaultImpl;
                }
                throw null;
            }
            throw null;
        }

        /**
         * May be called once while no fallback is stored. From the initial counters, step is 1 +
         * 57 = 58 and next is 32 (even). A non-null impl gives mixed = 1 + 105 = 106, so it is
         * stored and true is returned. A null impl moves sCallDepth to (32 + 109) % 128 = 13 and
         * returns false.
         */
        public static boolean setDefaultImpl(IBroadcastReceiver impl) {
            int step = sCallDepth + 58 - 1;
            sRecursionGuard = step % 128;
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            int depth = sCallDepth;
            int next = depth + 32 - 1;
            int guard = next % 128;
            sRecursionGuard = guard;
            if (next % 2 == 0) {
                if (impl != null) {
                    int mixed = ((depth | 0x69) << 1) - (depth ^ 0x69);
                    sRecursionGuard = mixed % 128;
                    Proxy.sDefaultImpl = impl;
                    return mixed % 2 == 0;
                }
                guard += 109;
                sCallDepth = guard % 128;
                return false;
            }
            throw null;
        }

        /**
         * The shift-and-xor expression equals depth + 23, so with sCallDepth at 1 step is 24,
         * which is even, and the lookup goes ahead. Any odd step throws before the binder is
         * inspected.
         */
        public static IBroadcastReceiver asInterface(IBinder binder) {
            int depth = sCallDepth;
            int step = (depth ^ 0x17) + ((depth & 0x17) << 1);
            sRecursionGuard = step % 128;
            if (step % 2 == 0) {
                if (binder == null) {
                    int nullStep = (depth ^ 0x6b) + ((depth & 0x6b) << 1);
                    sRecursionGuard = nullStep % 128;
                    if (nullStep % 2 == 0) {
                        return null;
                    }
                    throw null;
                }
                // A non-null result means the binder lives in this process, so the object is
                // returned directly and no parceling takes place.
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                if (local != null) {
                    int current = sCallDepth;
                    int probe = current + 81;
                    sRecursionGuard = probe % 128;
                    if (local instanceof IBroadcastReceiver) {
                        current += 74;
                        int next = current - 1;
                        int guard = next % 128;
                        sRecursionGuard = guard;
                        int after = (guard & 0x55) + (guard | 0x55);
                        sCallDepth = after % 128;
                        return (IBroadcastReceiver) local;
                    }
                }
                // Reached for a remote binder, or for a local interface that is not an
                // IBroadcastReceiver.
                return new Proxy(binder);
            }
            throw null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            int step = sRecursionGuard + 8 - 1;
            int depth = step % 128;
            sCallDepth = depth;
            // Equal to depth + 31. From the initial counters depth is 7 and next is 38, which is
            // even, so this is returned.
            int next = ((depth | 0x1f) << 1) - (depth ^ 0x1f);
            sRecursionGuard = next % 128;
            if (next % 2 == 0) {
                return this;
            }
            throw null;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int step = sRecursionGuard + 10 - 1;
            int depth = step % 128;
            sCallDepth = depth;
            if (code == TRANSACTION_onReceive) {
                // Rejects the parcel unless its interface token matches DESCRIPTOR, which keeps
                // the two sides' layouts in agreement.
                data.enforceInterface(DESCRIPTOR);
                Intent intent;
                // The 0/1 flag written by Proxy.onReceive says whether an Intent follows, and 0
                // delivers null to onReceive.
                if (data.readInt() == 0) {
                    intent = null;
                } else {
                    int probe = sCallDepth + 72 - 1;
                    sRecursionGuard = probe % 128;
                    intent = Intent.CREATOR.createFromParcel(data);
                    // The Intent has already been read at this point, so an odd probe throws after
                    // the parcel has been consumed but before onReceive runs.
                    if (probe % 2 != 0) {
                        throw new ArithmeticException("/ by zero");
                    }
                }
                onReceive(intent);
                reply.writeNoException();
                int done = sRecursionGuard + 78 - 1;
                sCallDepth = done % 128;
                return true;
            }
            // INTERFACE_TRANSACTION is answered by writing the descriptor, and any other code is
            // handed to Binder.onTransact.
            if (code != INTERFACE_TRANSACTION) {
                depth += 110;
                int next = depth - 1;
                sRecursionGuard = next % 128;
                boolean handled = super.onTransact(code, data, reply, flags);
                int after = sRecursionGuard + 47;
                sCallDepth = after % 128;
                if (after % 2 == 0) {
                    throw new ArithmeticException("/ by zero");
                }
                return handled;
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        private static class Proxy implements IBroadcastReceiver {
            private static int sProxyDepth = 1;
            private static int sProxyGuard = 0;
            /**
             * Process-wide fallback, written only by setDefaultImpl and read through
             * getDefaultImpl.
             */
            public static IBroadcastReceiver sDefaultImpl;

            private IBinder remote;

            @Override // com.calvitia.sdk.server.customservice.broadcast.IBroadcastReceiver
            public IBinder asBinder() {
                // With sProxyDepth at 1, step is 104 (even), sProxyDepth becomes (104 + 73) % 128
                // = 49, and the remote binder is returned.
                int step = sProxyDepth + 103;
                int guard = step % 128;
                sProxyGuard = guard;
                if (step % 2 == 0) {
                    guard += 73;
                    sProxyDepth = guard % 128;
                    return this.remote;
                }
                throw null;
            }

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public String getInterfaceDescriptor() {
                // From the initial state, step is 89 (odd) and guard becomes 25 (odd), so the
                // descriptor is returned; either check coming out even throws.
                int guard = sProxyGuard;
                int step = guard + 89;
                sProxyDepth = step % 128;
                if (step % 2 != 0) {
                    guard += 25;
                    sProxyDepth = guard % 128;
                    if (guard % 2 != 0) {
                        return DESCRIPTOR;
                    }
                    throw null;
                }
                throw null;
            }

            @Override // com.calvitia.sdk.server.customservice.broadcast.IBroadcastReceiver
            public void onReceive(Intent intent) throws RemoteException {
                int step = sProxyGuard + 21;
                sProxyDepth = step % 128;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be written first, because onTransact checks it through enforceInterface
                    // before it reads the flag and the Intent.
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent == null) {
                        data.writeInt(0);
                    } else {
                        int probe = sProxyGuard + 81;
                        sProxyDepth = probe % 128;
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    }
                    // Flags 0 make this a blocking call that waits for reply. A false result means
                    // the remote side did not handle the code.
                    if (!remote.transact(TRANSACTION_onReceive, data, reply, 0)) {
                        int probe = sProxyDepth + 105;
                        sProxyGuard = probe % 128;
                        if (probe % 2 != 0) {
                            Stub.getDefaultImpl();
                            throw new ArithmeticException("/ by zero");
                        }
                        // The fallback only runs when the remote side declined the call and one
                        // has been set; otherwise reply.readException rethrows any exception the
                        // remote side wrote.
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().onReceive(intent);
                            return;
                        }
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing on onReceive, and asBinder returns null, so it has no binder behind it.
     */
    class Default implements IBroadcastReceiver {
        private static int sDefaultDepth = 1;
        private static int sDefaultGuard = 0;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            int step = sDefaultDepth + 123;
            int guard = step % 128;
            sDefaultGuard = guard;
            int next = guard + 23;
            sDefaultDepth = next % 128;
            return null;
        }

        @Override
        public void onReceive(Intent intent) throws RemoteException {
            int step = sDefaultGuard + 11;
            sDefaultDepth = step % 128;
        }
    }
}
