/*
 * Defines a binder IPC contract for delivering the outcome of a permission request (a request
 * code, permission names and grant results) and returning a boolean. The nested Stub is the
 * receiving side: it unpacks incoming parcels and hands the values to the abstract onResult, then
 * writes a clean exception header and the result as an int. Proxy is the calling side: it packs
 * the same values in the same order, sends them through the remote binder and reads the reply
 * back. asInterface chooses between the in-process object and a new Proxy. A process-wide default
 * implementation, set once, answers calls that the remote side does not handle.
 */
package com.calvitia.sdk.server;

import android.os.RemoteException;

public interface IRequestPermissionsResult extends android.os.IInterface {
    /**
     * Default implementation for IRequestPermissionsResult.
     */
    class Default implements IRequestPermissionsResult {
        private static int sCursor;
        private static int sSeed = 1;

        @Override
        public boolean onResult(int requestCode, String[] permissions, int[] grantResults)
                throws RemoteException {
            int seed = sCursor + 23;
            sSeed = seed % 128;
            boolean z = (seed % 2 == 0 ? '0' : 22) != 22;
            int seed2 = sCursor + 57;
            sSeed = seed2 % 128;
            return z;
        }

        @Override
        public android.os.IBinder asBinder() {
            int seed = sSeed + 25;
            sCursor = seed % 128;
            boolean z = (seed % 2 != 0 ? '?' : 29) == 29;
            if (z) {
                return null;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends android.os.Binder implements IRequestPermissionsResult {
        /**
         * Transaction code both sides must agree on; it is the first code available to
         * user-defined calls, so it cannot clash with system transaction codes.
         */
        static final int TRANSACTION_onResult = android.os.IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Interface token written by Proxy before the arguments and checked by Stub before reading
         * them, so both ends must use the identical string.
         */
        private static final String DESCRIPTOR = "com.calvitia.sdk.server.IRequestPermissionsResult";
        // Opaque counters advanced on each call; their parity decides which branch runs.
        private static int sCursor;
        private static int sSeed = 1;

        public Stub() {
            // Registering the object under the descriptor lets queryLocalInterface return it
            // directly when caller and stub share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.calvitia.sdk.server.IRequestPermissionsResult
         * interface, generating a proxy if needed.
         */
        public static IRequestPermissionsResult asInterface(android.os.IBinder binder) {
            int seed = sSeed + 31;
            sCursor = seed % 128;
            if (binder == null) {
                int seed2 = sCursor + 81;
                sSeed = seed2 % 128;
                if (seed2 % 2 != 0) {
                    int seed3 = sCursor + 125;
                    sSeed = seed3 % 128;
                    if (seed3 % 2 == 0) {
                        int trap = 18 / 0;
                        return null;
                    }
                    return null;
                }
                try {
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            // A same-process binder yields the local stub so calls skip parceling entirely; a
            // binder from another process yields null and is wrapped in a Proxy.
            android.os.IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null) {
                int seed2 = sCursor + 121;
                sSeed = seed2 % 128;
                // The type check guards against a local interface registered under this descriptor
                // that does not actually implement this contract; such an object also falls
                // through to a Proxy.
                if (queryLocalInterface instanceof IRequestPermissionsResult) {
                    return (IRequestPermissionsResult) queryLocalInterface;
                }
            }
            return new Proxy(binder);
        }

        public static IRequestPermissionsResult getDefaultImpl() {
            int i = sCursor + 17;
            sSeed = i % 128;
            if (i % 2 != 0) {
                return Proxy.sDefaultImpl;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }

        /**
         * Allowed only once per process: any call after a successful set throws, while passing
         * null returns false and leaves the slot empty so a later call can still set it.
         */
        public static boolean setDefaultImpl(IRequestPermissionsResult impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                int seed = sSeed + 121;
                sCursor = seed % 128;
                Proxy.sDefaultImpl = impl;
                int seed2 = sCursor + 47;
                sSeed = seed2 % 128;
                return true;
            }
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            int seed = sSeed + 105;
            sCursor = seed % 128;
            boolean z = seed % 2 != 0;
            if (z) {
                try {
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            int seed2 = sCursor + 1;
            sSeed = seed2 % 128;
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            if (code == TRANSACTION_onResult) {
                // Reads and verifies the token from Proxy; the arguments must then be read in
                // exactly the order Proxy wrote them: int, string array, int array.
                data.enforceInterface(DESCRIPTOR);
                boolean _result = onResult(data.readInt(), data.createStringArray(), data.createIntArray());
                // The no-exception header must precede the result because Proxy calls
                // readException before reading the flag.
                reply.writeNoException();
                // Booleans travel as ints: true becomes 1 and false becomes 0.
                reply.writeInt(_result ? 1 : 0);
                int seed = sCursor + 71;
                sSeed = seed % 128;
                if (seed % 2 != 0) {
                    return true;
                }
                try {
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }
            // Answers generic descriptor queries from callers that only hold a raw binder.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            int seed = sCursor + 123;
            sSeed = seed % 128;
            if (seed % 2 != 0) {
                // Codes this interface does not define are left to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
            super.onTransact(code, data, reply, flags);
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }

        private static class Proxy implements IRequestPermissionsResult {
            private static int sCursor = 1;
            /**
             * Shared by every Proxy instance and read through Stub.getDefaultImpl when a
             * transaction is not handled remotely.
             */
            public static IRequestPermissionsResult sDefaultImpl;
            private static int sSeed;
            /**
             * Binder of the remote Stub; every call on this proxy is sent through it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                int i = sSeed + 77;
                sCursor = i % 128;
                int i2 = sCursor + 27;
                sSeed = i2 % 128;
                if (i2 % 2 == 0) {
                    return this.mRemote;
                }
                try {
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }

            public String getInterfaceDescriptor() {
                int seed = sSeed + 41;
                sCursor = seed % 128;
                int seed2 = sSeed + 69;
                sCursor = seed2 % 128;
                if (seed2 % 2 != 0) {
                    return Stub.DESCRIPTOR;
                }
                try {
                    throw null;
                } catch (Throwable th) {
                    throw th;
                }
            }

            @Override
            public boolean onResult(int requestCode, String[] permissions, int[] grantResults) throws RemoteException {
                // Both parcels come from a shared pool and are recycled in the finally block on
                // every exit, including the early return through the default implementation.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result = false;
                try {
                    // Write order here defines the wire format that Stub's onTransact reads back.
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(requestCode);
                    _data.writeStringArray(permissions);
                    _data.writeIntArray(grantResults);
                    // Flags of 0 make this a blocking two-way call that waits for the reply; the
                    // returned status is false when the remote side did not handle the code.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    // With no default implementation set, an unhandled call still goes on to read
                    // the reply parcel.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        int seed = sSeed + 79;
                        sCursor = seed % 128;
                        if (seed % 2 != 0) {
                            return Stub.getDefaultImpl().onResult(requestCode, permissions, grantResults);
                        }
                        Stub.getDefaultImpl().onResult(requestCode, permissions, grantResults);
                        throw null;
                    }
                    // Rethrows any exception the remote side recorded, so the result flag is only
                    // read after a successful call.
                    _reply.readException();
                    // Any nonzero value means true; for example, a Stub whose onResult returned
                    // true wrote 1.
                    if (_reply.readInt() != 0) {
                        int seed4 = sSeed + 85;
                        sCursor = seed4 % 128;
                        _result = true;
                    } else {
                        int seed3 = sCursor + 91;
                        sSeed = seed3 % 128;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Receives the permission outcome; across processes the returned boolean is carried as an int
     * in the reply parcel.
     */
    boolean onResult(int requestCode, String[] permissions, int[] grantResults) throws RemoteException;
}
