/*
 * Defines a Binder interface through which a caller, identified by an int packageId, schedules,
 * enqueues, cancels and looks up JobInfo jobs. Stub.asInterface gives same-process callers the
 * local object and wraps other binders in Proxy, which packs each call's arguments into a Parcel,
 * transacts it under a code and unpacks the reply. A Stub subclass on the serving side gets
 * onTransact, reads the arguments in the same order, runs its own method and writes the result
 * back. When transact reports a call unhandled, Proxy can route it to a process-wide fallback
 * installed once through setDefaultImpl.
 */
package com.calvitia.sdk.server.virtualservice.job;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.pm.ParceledListSlice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method takes the caller's packageId first; nullable JobInfo, JobWorkItem and
 * ParceledListSlice values cross the wire behind a presence flag of 1 or 0, so null survives the
 * trip as null.
 */
public interface IJobScheduler extends IInterface {
    public abstract void cancel(int packageId, int jobId) throws RemoteException;

    public abstract void cancelAll(int packageId) throws RemoteException;

    /**
     * job and item are each sent behind their own flag, so either may be null independently and
     * the receiver rebuilds that one as null.
     */
    public abstract int enqueue(int packageId, JobInfo job, JobWorkItem item) throws RemoteException;

    public abstract ParceledListSlice getAllPendingJobs(int packageId) throws RemoteException;

    public abstract JobInfo getPendingJob(int packageId, int jobId) throws RemoteException;

    public abstract int schedule(int packageId, JobInfo job) throws RemoteException;

    /**
     * Serving-side base class: a subclass supplies the six methods, and the constructor registers
     * it under DESCRIPTOR so asInterface in the same process returns it directly instead of
     * building a Proxy.
     */
    abstract public static class Stub extends Binder implements IJobScheduler {
        /**
         * Written as the interface token at the start of every request, checked by
         * enforceInterface on receipt, used as the key for queryLocalInterface and returned for
         * INTERFACE_TRANSACTION, so both ends must hold the same string.
         */
        private static final String DESCRIPTOR = "com.calvitia.sdk.server.virtualservice.job.IJobScheduler";
        /**
         * These codes are the wire protocol. Proxy passes them to transact and onTransact
         * switches on them, so a change here reaches both ends alike.
         */
        static final int TRANSACTION_cancel = 3;
        static final int TRANSACTION_cancelAll = 4;
        static final int TRANSACTION_enqueue = 2;
        static final int TRANSACTION_getAllPendingJobs = 5;
        static final int TRANSACTION_getPendingJob = 6;
        /**
         * The codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION; INTERFACE_TRANSACTION
         * is answered in onTransact before the switch.
         */
        static final int TRANSACTION_schedule = 1;
        // Guard counters; some parity states make the calls below throw.
        private static int sGuardToken;
        private static int sGuardIndex = 1;

        /**
         * Client-side implementation over a remote IBinder; each call obtains two Parcels, writes
         * the request, transacts synchronously with flags 0, unpacks the reply and recycles both
         * Parcels in finally on every exit.
         */
        private static class Proxy implements IJobScheduler {
            private static int sProxyGuardToken = 0;
            private static int sProxyGuardIndex = 1;
            /**
             * Process-wide fallback shared by all Proxy instances; written only by
             * Stub.setDefaultImpl and read through Stub.getDefaultImpl, null until set.
             */
            public static IJobScheduler sDefaultImpl;
            /**
             * Binder of the serving object; every request in this class goes through its transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder rather than this, so whoever passes the interface
             * on hands over the original IBinder.
             */
            public IBinder asBinder() {
                int i = sProxyGuardIndex + 99;
                sProxyGuardToken = i % 128;
                if (i % 2 != 0) {
                    throw new ArithmeticException("/ by zero");
                }
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                int token = sProxyGuardToken;
                int i = token + 15;
                sProxyGuardIndex = i % 128;
                int i2 = token + 103;
                sProxyGuardIndex = i2 % 128;
                if (i2 % 2 != 0) {
                    return DESCRIPTOR;
                }
                throw null;
            }

            /**
             * Request layout: descriptor, packageId, then a presence flag (1 or 0) and, if the
             * flag is 1, the JobInfo. onTransact reads the fields in this order.
             */
            public int schedule(int packageId, JobInfo job) throws RemoteException {
                int i = sProxyGuardToken + 87;
                sProxyGuardIndex = i % 128;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(packageId);
                    if (job != null) {
                        _data.writeInt(1);
                        job.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // transact returns false when the far side did not handle the code; the reply
                    // is read whenever it returned true or no fallback is set, and only the
                    // remaining case goes to the fallback below.
                    if (this.mRemote.transact(Stub.TRANSACTION_schedule, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows an exception the server recorded, and must run
                        // before readInt because onTransact writes that header ahead of the
                        // result.
                        _reply.readException();
                        int _result = _reply.readInt();
                        i = sProxyGuardIndex + 73;
                        sProxyGuardToken = i % 128;
                        return _result;
                    }
                    i = sProxyGuardToken + 87;
                    sProxyGuardIndex = i % 128;
                    // The fallback receives the original arguments as Java values; the request
                    // Parcel already built is simply recycled in finally.
                    int _result = Stub.getDefaultImpl().schedule(packageId, job);
                    if (i % 2 == 0) {
                        throw null;
                    }
                    return _result;
                } finally {
                    // Reply is recycled before request; both go back to the pool that
                    // Parcel.obtain draws from, even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Request layout: descriptor, packageId, JobInfo flag and JobInfo if the flag is 1,
             * then JobWorkItem flag and item if 1; swapping the two blocks would make onTransact
             * parse the work item as a JobInfo.
             */
            public int enqueue(int packageId, JobInfo job, JobWorkItem work) throws RemoteException {
                int i = sProxyGuardToken + 69;
                sProxyGuardIndex = i % 128;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(packageId);
                    if (job != null) {
                        _data.writeInt(1);
                        job.writeToParcel(_data, 0);
                        i = sProxyGuardToken + 77;
                        sProxyGuardIndex = i % 128;
                    } else {
                        _data.writeInt(0);
                    }
                    if (work != null) {
                        i = sProxyGuardToken + 59;
                        sProxyGuardIndex = i % 128;
                        _data.writeInt(1);
                        work.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                        i = sProxyGuardToken + 41;
                        sProxyGuardIndex = i % 128;
                    }
                    // Inverse form of the test in schedule: the fallback runs only when transact
                    // returned false and a fallback exists, otherwise the reply is read.
                    if (!this.mRemote.transact(Stub.TRANSACTION_enqueue, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        i = sProxyGuardIndex + 95;
                        sProxyGuardToken = i % 128;
                        int _result = Stub.getDefaultImpl().enqueue(packageId, job, work);
                        if (i % 2 != 0) {
                            throw null;
                        }
                        return _result;
                    }
                    _reply.readException();
                    // The int that onTransact wrote right after writeNoException.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * packageId then jobId go out as two ints, read back in that order by onTransact; the
             * reply carries only the exception header.
             */
            public void cancel(int packageId, int jobId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(packageId);
                    _data.writeInt(jobId);
                    // When transact fails and no fallback is set, control leaves this block and
                    // still reaches readException below.
                    if (!this.mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0)) {
                        int i = sProxyGuardToken + 3;
                        sProxyGuardIndex = i % 128;
                        if (Stub.getDefaultImpl() != null) {
                            i = sProxyGuardIndex + 69;
                            sProxyGuardToken = i % 128;
                            Stub.getDefaultImpl().cancel(packageId, jobId);
                            if (i % 2 != 0) {
                                throw new ArithmeticException("/ by zero");
                            }
                            return;
                        }
                    }
                    _reply.readException();
                    int i = sProxyGuardIndex + 119;
                    sProxyGuardToken = i % 128;
                    if (i % 2 != 0) {
                        throw null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same shape as cancel with only packageId in the request.
             */
            public void cancelAll(int packageId) throws RemoteException {
                int i = sProxyGuardIndex + 11;
                sProxyGuardToken = i % 128;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(packageId);
                    // A true status, or a false one with no fallback set, continues to
                    // readException.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_cancelAll, _data, _reply, 0);
                    if (!_status) {
                        i = sProxyGuardIndex + 121;
                        sProxyGuardToken = i % 128;
                        if (Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().cancelAll(packageId);
                            return;
                        }
                    }
                    _reply.readException();
                    i = sProxyGuardIndex + 95;
                    sProxyGuardToken = i % 128;
                    if (i % 2 != 0) {
                        throw null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Request is packageId then jobId; the reply is the exception header, a presence flag,
             * and the JobInfo only when that flag is nonzero.
             */
            public JobInfo getPendingJob(int packageId, int jobId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(packageId);
                    _data.writeInt(jobId);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getPendingJob, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        int i = sProxyGuardIndex + 59;
                        sProxyGuardToken = i % 128;
                        JobInfo _result = Stub.getDefaultImpl().getPendingJob(packageId, jobId);
                        i = sProxyGuardIndex + 115;
                        sProxyGuardToken = i % 128;
                        if (i % 2 != 0) {
                            throw new ArithmeticException("/ by zero");
                        }
                        return _result;
                    }
                    _reply.readException();
                    // onTransact writes 0 for a null JobInfo, so a 0 here returns null without
                    // reading further.
                    if (_reply.readInt() == 0) {
                        return null;
                    }
                    int i = sProxyGuardIndex + 101;
                    sProxyGuardToken = i % 128;
                    // CREATOR reads the JobInfo from the reply's current position, directly after
                    // the flag.
                    return JobInfo.CREATOR.createFromParcel(_reply);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirrors getPendingJob with a single packageId argument and a ParceledListSlice,
             * which carries a list of items in one Parcelable.
             */
            public ParceledListSlice getAllPendingJobs(int packageId) throws RemoteException {
                int i = sProxyGuardToken + 55;
                sProxyGuardIndex = i % 128;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(packageId);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getAllPendingJobs, _data, _reply, 0);
                    if (!_status) {
                        i = sProxyGuardToken + 93;
                        sProxyGuardIndex = i % 128;
                        if (i % 2 == 0) {
                            Stub.getDefaultImpl();
                            throw new ArithmeticException("/ by zero");
                        }
                        if (Stub.getDefaultImpl() != null) {
                            // Fallback result is returned as is, without the flag step of the
                            // remote path.
                            return Stub.getDefaultImpl().getAllPendingJobs(packageId);
                        }
                    }
                    _reply.readException();
                    // Nonzero flag means a list follows; 0 means the server returned null.
                    if (_reply.readInt() != 0) {
                        return ParceledListSlice.CREATOR.createFromParcel(_reply);
                    }
                    i = sProxyGuardIndex + 61;
                    sProxyGuardToken = i % 128;
                    return null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Installs the fallback at most once: a second call while one is set throws
         * IllegalStateException, and a null impl leaves the field unset and returns false.
         */
        public static boolean setDefaultImpl(IJobScheduler impl) {
            int i = sGuardToken + 75;
            sGuardIndex = i % 128;
            if (Proxy.sDefaultImpl == null) {
                int token = sGuardToken;
                int i2 = (token + 9) % 128;
                sGuardIndex = i2;
                if (impl != null) {
                    i2 += 93;
                    sGuardToken = i2 % 128;
                    Proxy.sDefaultImpl = impl;
                    i2 = sGuardIndex + 63;
                    sGuardToken = i2 % 128;
                    if (i2 % 2 == 0) {
                        return true;
                    }
                    throw new ArithmeticException("/ by zero");
                }
                token += 21;
                sGuardIndex = token % 128;
                return false;
            }
            throw new IllegalStateException("setDefaultImpl() called twice");
        }

        /**
         * Proxy methods check this result for null before using it, since it stays null until
         * setDefaultImpl stores an impl.
         */
        public static IJobScheduler getDefaultImpl() {
            int i = sGuardIndex + 63;
            sGuardToken = i % 128;
            IJobScheduler impl = Proxy.sDefaultImpl;
            int i2 = sGuardToken + 1;
            sGuardIndex = i2 % 128;
            if (i2 % 2 != 0) {
                return impl;
            }
            throw null;
        }

        /**
         * attachInterface records this object under DESCRIPTOR, which is what lets
         * queryLocalInterface in asInterface find it for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local object of this type is returned directly so calls stay
         * plain Java calls without Parcels; any other binder is wrapped in a fresh Proxy on each
         * call.
         */
        public static IJobScheduler asInterface(IBinder obj) {
            int i = sGuardIndex + 5;
            int token = i % 128;
            sGuardToken = token;
            if (obj != null) {
                // queryLocalInterface finds an object only when the binder was registered by
                // attachInterface in this process under the same descriptor.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null) {
                    int i2 = sGuardToken;
                    sGuardIndex = (i2 + 29) % 128;
                    if (iin instanceof IJobScheduler) {
                        i2 += 87;
                        sGuardIndex = i2 % 128;
                        if (i2 % 2 != 0) {
                            return (IJobScheduler) iin;
                        }
                        throw null;
                    }
                }
                Proxy proxy = new Proxy(obj);
                int i3 = sGuardIndex + 113;
                sGuardToken = i3 % 128;
                if (i3 % 2 == 0) {
                    return proxy;
                }
                throw null;
            }
            int i4 = token + 67;
            sGuardIndex = i4 % 128;
            if (i4 % 2 != 0) {
                token += 33;
                sGuardIndex = token % 128;
                return null;
            }
            throw null;
        }

        /**
         * The Stub is itself the Binder, so it returns this.
         */
        public IBinder asBinder() {
            int index = sGuardIndex;
            int i = index + 89;
            sGuardToken = i % 128;
            int i2 = index + 45;
            sGuardToken = i2 % 128;
            return this;
        }

        /**
         * Each case checks the token, reads the arguments in the order Proxy wrote them, calls the
         * subclass method, then writes writeNoException and any result; returning true is what
         * makes Proxy's transact report the call as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int i = sGuardIndex + 101;
            sGuardToken = i % 128;
            // The framework's descriptor query needs no token check and is answered with
            // DESCRIPTOR alone.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Stays null unless a presence flag is nonzero, so a 0 flag hands null to schedule or
            // enqueue.
            JobInfo _arg1 = null;
            switch (code) {
                case TRANSACTION_schedule: {
                    // enforceInterface throws SecurityException when the token does not match
                    // DESCRIPTOR, rejecting a request built for another interface before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    if (data.readInt() != 0) {
                        int i2 = sGuardIndex + 101;
                        sGuardToken = i2 % 128;
                        if (i2 % 2 != 0) {
                            JobInfo.CREATOR.createFromParcel(data);
                            throw null;
                        }
                        _arg1 = JobInfo.CREATOR.createFromParcel(data);
                    } else {
                        int i2 = sGuardToken + 97;
                        sGuardIndex = i2 % 128;
                    }
                    int _result = schedule(_arg0, _arg1);
                    // The header comes first because Proxy calls readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    int i3 = sGuardToken + 61;
                    sGuardIndex = i3 % 128;
                    return true;
                }
                case TRANSACTION_enqueue: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    if (data.readInt() == 0) {
                        int i2 = sGuardToken + 47;
                        sGuardIndex = i2 % 128;
                    } else {
                        int i2 = sGuardToken + 45;
                        sGuardIndex = i2 % 128;
                        if (i2 % 2 == 0) {
                            JobInfo.CREATOR.createFromParcel(data);
                            throw null;
                        }
                        _arg1 = JobInfo.CREATOR.createFromParcel(data);
                    }
                    // The work item's flag follows the JobInfo, in the order Proxy.enqueue wrote
                    // them.
                    JobWorkItem _arg2 = data.readInt() != 0 ? JobWorkItem.CREATOR.createFromParcel(data) : null;
                    int _result = enqueue(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    int i3 = sGuardIndex + 107;
                    sGuardToken = i3 % 128;
                    return true;
                }
                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt is packageId
                    // and the second jobId, matching Proxy.cancel.
                    cancel(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancelAll:
                    data.enforceInterface(DESCRIPTOR);
                    cancelAll(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAllPendingJobs: {
                    data.enforceInterface(DESCRIPTOR);
                    ParceledListSlice _result = getAllPendingJobs(data.readInt());
                    reply.writeNoException();
                    if (_result != null) {
                        int i2 = sGuardToken + 103;
                        sGuardIndex = i2 % 128;
                        // Either parity sends the presence flag 1, which the Proxy reads before
                        // the list.
                        if (i2 % 2 == 0) {
                            reply.writeInt(1);
                        } else {
                            reply.writeInt(1);
                        }
                        // PARCELABLE_WRITE_RETURN_VALUE marks the write as a method result rather
                        // than an argument.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        int i3 = sGuardIndex + 123;
                        sGuardToken = i3 % 128;
                    } else {
                        // Flag 0 alone stands for null; Proxy returns null without reading a list.
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPendingJob: {
                    data.enforceInterface(DESCRIPTOR);
                    JobInfo _result = getPendingJob(data.readInt(), data.readInt());
                    reply.writeNoException();
                    if (_result != null) {
                        int i2 = sGuardToken + 3;
                        sGuardIndex = i2 % 128;
                        reply.writeInt(1);
                        // Written after flag 1, so Proxy.getPendingJob finds the JobInfo right
                        // behind the flag it checked.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        // Only the flag is written, and Proxy returns null on reading it.
                        reply.writeInt(0);
                        int i2 = sGuardToken + 123;
                        sGuardIndex = i2 % 128;
                    }
                    return true;
                }
                default:
                    // Binder.onTransact serves the framework's own codes and returns false for
                    // unknown ones, which Proxy treats as an unhandled call.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Implementation that runs no job operation: void methods return, getters return null, enqueue
     * returns 0 and schedule returns 0 or 1 from a counter; it can be installed through
     * setDefaultImpl to give Proxy calls a result.
     */
    public static class Default implements IJobScheduler {
        private static int sDefaultGuardToken;
        private static int sDefaultGuardIndex = 1;

        public IBinder asBinder() {
            int index = sDefaultGuardIndex;
            int i = index + 15;
            sDefaultGuardToken = i % 128;
            int i2 = index + 81;
            sDefaultGuardToken = i2 % 128;
            // No Binder backs this object, so asBinder returns null.
            return null;
        }

        public void cancel(int packageId, int jobId) throws RemoteException {
            int i = sDefaultGuardToken + 33;
            sDefaultGuardIndex = i % 128;
            if (i % 2 != 0) {
                return;
            }
            throw null;
        }

        public void cancelAll(int packageId) throws RemoteException {
            int i = sDefaultGuardToken + 13;
            sDefaultGuardIndex = i % 128;
            if (i % 2 != 0) {
                return;
            }
            throw null;
        }

        public int enqueue(int packageId, JobInfo job, JobWorkItem item) throws RemoteException {
            int i = sDefaultGuardToken + 83;
            sDefaultGuardIndex = i % 128;
            // Returns 0 without reading job or item.
            return 0;
        }

        public ParceledListSlice getAllPendingJobs(int packageId) throws RemoteException {
            int index = sDefaultGuardIndex;
            int i = index + 87;
            sDefaultGuardToken = i % 128;
            int i2 = index + 1;
            sDefaultGuardToken = i2 % 128;
            return null;
        }

        public JobInfo getPendingJob(int packageId, int jobId) throws RemoteException {
            int i = sDefaultGuardIndex + 61;
            int token = sDefaultGuardToken = i % 128;
            int i2 = token + 119;
            sDefaultGuardIndex = i2 % 128;
            return null;
        }

        public int schedule(int packageId, JobInfo job) throws RemoteException {
            int i = sDefaultGuardIndex + 15;
            int token = i % 128;
            sDefaultGuardToken = token;
            // The result follows the counter's parity: if no other Default method has changed
            // sDefaultGuardIndex from its initial 1, i is 16, 16 % 2 is 0, and the first call
            // returns 0.
            int result = i % 2 != 0 ? 1 : 0;
            token += 95;
            sDefaultGuardIndex = token % 128;
            return result;
        }
    }
}
