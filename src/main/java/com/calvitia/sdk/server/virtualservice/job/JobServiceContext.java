/*
 * Runs one scheduled job of an app inside the virtual environment by binding to that app's job
 * service and relaying its callbacks to the host's job callback, swapping in the host job id where
 * the record supplies it. The expected path is: bindJobService, then onServiceConnected, then
 * handleConnected, which calls startJob on the bound service, or reports an empty run if the
 * context is already stopping or no binder arrived. Every finish path (jobFinished, an empty
 * dequeueWork, a failed start, callbackEmpty or stopJob) goes through unbindJobService, which
 * unbinds once and then has the finisher release the host job id. The service, stopping and
 * unbound fields are shared between binder callbacks and callers, so the steps that change them
 * lock on this instance.
 */
package com.calvitia.sdk.server.virtualservice.job;

import android.app.Notification;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.calvitia.sdk.compat.JobWorkItemCompat;
import com.calvitia.sdk.context.HostContext;
import com.calvitia.sdk.logger.AppLogger;
import com.calvitia.sdk.server.virtualservice.am.VirtualActivityManagerService;

/**
 * Acts both as the callback handed to the virtual job service, since it extends IJobCallback.Stub,
 * and as the connection used to bind that service. One instance serves one JobRecord; the record's
 * host job id is what the host callback and finisher see.
 */
class JobServiceContext extends IJobCallback.Stub implements ServiceConnection {
    /**
     * Host-side callback that receives the relayed messages. setHostRunningCallback can replace
     * it, so later relays go to the new one.
     */
    private IJobCallback callback;
    private final JobFinisher finisher;
    /**
     * Parameters passed to the service's startJob and stopJob; setParams replaces them before a
     * later start.
     */
    private JobParameters params;
    /**
     * Set true when the service acknowledges start, and false on a stop acknowledgement, on
     * jobFinished or when dequeueWork finds no more work.
     */
    private boolean running;
    /**
     * Binder proxy for the job service, set in onServiceConnected and cleared in
     * onServiceDisconnected; while it is null, start, stop and network queries skip the service.
     */
    private IJobService service;
    private final JobRecord record;
    // Shared counters driving the control-flow guards below; some of their states throw.
    private static int sequenceCounter = 1;
    private static int stateCounter = 0;
    /**
     * Keeps unbindJobService to a single pass, so the unbind and the host release happen at most
     * once even when several finish paths run.
     */
    private boolean unbound = false;
    /**
     * Once set by stopJob, later connections report an empty run and network queries are ignored,
     * and a second stopJob returns at once.
     */
    private boolean stopping = false;

    public JobServiceContext(JobParameters jobToServe, JobRecord record, IJobCallback jobHostCallback, JobFinisher jobServiceFinisher) {
        params = jobToServe;
        this.record = record;
        callback = jobHostCallback;
        finisher = jobServiceFinisher;
    }

    /**
     * Runs under the lock held by onServiceConnected. If the context is still live and a service
     * is bound, the job is started; otherwise, for example when stopJob ran before the connection
     * came up, callbackEmpty closes the job on the host side.
     */
    private void handleConnected() {
        int sequenceState = sequenceCounter;
        int stateTemp = sequenceState + 103;
        stateCounter = stateTemp % 128;
        if (!stopping) {
            int i = sequenceState + 26 - 1;
            stateCounter = i % 128;
            if (i % 2 != 0) {
                throw null;
            }
            if (service != null) {
                invokeStartJob();
                int sequenceState2 = stateCounter;
                int sequenceTemp2 = (sequenceState2 & 123) + (sequenceState2 | 123);
                sequenceCounter = sequenceTemp2 % 128;
                if (sequenceTemp2 % 2 != 0) {
                    return;
                }
                throw null;
            }
            int stateTemp2 = ((sequenceState | 119) << 1) - (sequenceState ^ 119);
            stateCounter = stateTemp2 % 128;
        }
        callbackEmpty();
        int sequenceState3 = sequenceCounter;
        int stateTemp3 = ((sequenceState3 | 11) << 1) - (sequenceState3 ^ 11);
        stateCounter = stateTemp3 % 128;
        if (stateTemp3 % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * Gives the host job id back to the finisher; a null finisher skips only that step.
     */
    private void releaseHost() {
        int sequenceTemp = sequenceCounter + 24 - 1;
        int sequenceState = sequenceTemp % 128;
        stateCounter = sequenceState;
        if (finisher != null) {
            sequenceState += 118;
            int sequenceTemp2 = sequenceState - 1;
            sequenceCounter = sequenceTemp2 % 128;
            finisher.finishJob(record.getHostJobId());
            if (sequenceTemp2 % 2 == 0) {
                int ignored = 13 / 0;
            }
        }
        int sequenceTemp3 = stateCounter + 19;
        sequenceCounter = sequenceTemp3 % 128;
        if (sequenceTemp3 % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * The unbound check and the set both happen under the lock, so two threads that finish at once
     * cannot both unbind. The flag is set after releaseHost, so if the unbind or the release
     * throws, a later call will try again.
     */
    private void unbindJobService() {
        synchronized (this) {
            if (!unbound) {
                // Unbinds through the virtual activity manager, matching the bindService call in
                // bindJobService, not through the host context.
                VirtualActivityManagerService.getDefault().unbindService(HostContext.getContext(), this);
                releaseHost();
                unbound = true;
            }
        }
    }

    /**
     * Used when starting the job failed: the host is told the job finished with no reschedule, and
     * any failure to tell it is only logged so that the unbind in the finally block still runs.
     */
    private void finishAndUnbind() {
        int sequenceState = stateCounter;
        int sequenceTemp = (sequenceState & 75) + (sequenceState | 75);
        sequenceCounter = sequenceTemp % 128;
        try {
            callback.jobFinished(record.getHostJobId(), false);
        } catch (Exception e) {
            AppLogger.printThrowable(e);
        } finally {
            unbindJobService();
        }
        int sequenceState2 = stateCounter;
        int sequenceTemp2 = (sequenceState2 ^ 31) + ((sequenceState2 & 31) << 1);
        sequenceCounter = sequenceTemp2 % 128;
    }

    /**
     * A failure from the service's startJob is logged and turned into finishAndUnbind, so a job
     * that cannot start still ends on the host and frees the binding.
     */
    private void invokeStartJob() {
        int sequenceState = stateCounter;
        int sequenceTemp = (sequenceState ^ 17) + ((sequenceState & 17) << 1);
        sequenceCounter = sequenceTemp % 128;
        try {
            service.startJob(params);
            if (sequenceTemp % 2 == 0) {
                throw null;
            }
        } catch (Exception e) {
            AppLogger.d(e);
            finishAndUnbind();
        }
        int sequenceState2 = sequenceCounter;
        int sequenceTemp2 = (sequenceState2 ^ 37) + ((sequenceState2 & 37) << 1);
        stateCounter = sequenceTemp2 % 128;
        if (sequenceTemp2 % 2 != 0) {
            int ignored = 78 / 0;
        }
    }

    @Override
    public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int networkWorkId, long progress) throws RemoteException {
        int interaction = sequenceCounter + 38 - 1;
        stateCounter = interaction % 128;
        callback.acknowledgeGetTransferredDownloadBytesMessage(jobId, networkWorkId, progress);
        if (interaction % 2 != 0) {
            throw null;
        }
        int sequenceState = sequenceCounter;
        int sequenceTemp = ((sequenceState | 83) << 1) - (sequenceState ^ 83);
        stateCounter = sequenceTemp % 128;
        if (sequenceTemp % 2 == 0) {
            return;
        }
        throw null;
    }

    @Override
    public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int networkWorkId, long progress) throws RemoteException {
        int sequenceState = stateCounter;
        int sequenceTemp = (sequenceState & 103) + (sequenceState | 103);
        sequenceCounter = sequenceTemp % 128;
        callback.acknowledgeGetTransferredUploadBytesMessage(jobId, networkWorkId, progress);
        int sequenceTemp2 = stateCounter + 49;
        sequenceCounter = sequenceTemp2 % 128;
    }

    @Override
    public void acknowledgeStartMessage(int jobId, boolean ongoing) throws RemoteException {
        int sequenceState = sequenceCounter;
        int sequenceTemp = (sequenceState ^ 117) + ((sequenceState & 117) << 1);
        stateCounter = sequenceTemp % 128;
        running = true;
        callback.acknowledgeStartMessage(record.getHostJobId(), ongoing);
        int sequenceTemp2 = stateCounter + 55;
        sequenceCounter = sequenceTemp2 % 128;
    }

    @Override
    public void acknowledgeStopMessage(int jobId, boolean reschedule) throws RemoteException {
        int sequenceState = sequenceCounter;
        int sequenceTemp = (sequenceState & 43) + (sequenceState | 43);
        stateCounter = sequenceTemp % 128;
        running = false;
        callback.acknowledgeStopMessage(record.getHostJobId(), reschedule);
        int sequenceState2 = sequenceCounter;
        int sequenceTemp2 = ((sequenceState2 | 85) << 1) - (sequenceState2 ^ 85);
        stateCounter = sequenceTemp2 % 128;
    }

    /**
     * Returns false, without throwing, if building the intent or the bind call fails. A true
     * result only means the bind was accepted: the service proxy arrives later in
     * onServiceConnected, which is where the job is started.
     */
    public boolean bindJobService() {
        boolean bound;
        try {
            Intent intent = new Intent();
            ComponentName component = record.getComponent();
            // A new ComponentName is built from the package and class of the record's component
            // for the intent.
            intent.setComponent(new ComponentName(component.getPackageName(), component.getClassName()));
            bound = VirtualActivityManagerService.getDefault().bindService(HostContext.getContext(), intent, this, 5);
        } catch (Throwable ignored) {
            AppLogger.d(ignored);
            return false;
        }
        int sequenceState = sequenceCounter;
        int sequenceTemp = (sequenceState ^ 83) + ((sequenceState & 83) << 1);
        stateCounter = sequenceTemp % 128;
        if (sequenceTemp % 2 != 0) {
            int ignored = 76 / 0;
        }
        return bound;
    }

    /**
     * Reports a job that never ran: the host gets a start acknowledgement and then a finish
     * without reschedule, so it sees a complete start and finish pair. If either call throws, the
     * rest of the block is skipped, but the finally still unbinds.
     */
    public void callbackEmpty() {
        int sequenceTemp = sequenceCounter + 7;
        stateCounter = sequenceTemp % 128;
        notifyHost:
        {
            try {
                callback.acknowledgeStartMessage(record.getHostJobId(), false);
                callback.jobFinished(record.getHostJobId(), false);
            } catch (Exception ignored) {
                AppLogger.printThrowable(ignored);
                break notifyHost;
            } finally {
                unbindJobService();
            }
            int sequenceState = sequenceCounter;
            int sequenceTemp2 = (sequenceState ^ 45) + ((sequenceState & 45) << 1);
            stateCounter = sequenceTemp2 % 128;
        }
        int sequenceTemp3 = sequenceCounter + 72 - 1;
        stateCounter = sequenceTemp3 % 128;
    }

    @Override
    public boolean completeWork(int jobId, int workId) throws RemoteException {
        int sequenceTemp = sequenceCounter + 36 - 1;
        stateCounter = sequenceTemp % 128;
        callback.completeWork(record.getHostJobId(), workId);
        return true;
    }

    @Override
    public JobWorkItem dequeueWork(int jobId) throws RemoteException {
        Exception failure = null;
        JobWorkItem originalWork = null;
        int sequenceState = sequenceCounter;
        int jobIdTemp = (sequenceState & 85) + (sequenceState | 85);
        stateCounter = jobIdTemp % 128;
        try {
            originalWork = callback.dequeueWork(record.getHostJobId());
        } catch (Exception exception) {
            failure = exception;
        }
        if (failure == null) {
            if (jobIdTemp % 2 != 0) {
                int ignored = 75 / 0;
            }
            // Only a converted item is returned to the service; every other path falls through to
            // return null.
            if (originalWork != null) {
                try {
                    return JobWorkItemCompat.convertWorkItem(originalWork);
                } catch (Exception exception) {
                    failure = exception;
                }
            } else {
                try {
                    running = false;
                    unbindJobService();
                    int sequenceState2 = sequenceCounter;
                    int sequenceTemp = ((sequenceState2 | 113) << 1) - (sequenceState2 ^ 113);
                    stateCounter = sequenceTemp % 128;
                } catch (Exception exception) {
                    failure = exception;
                }
            }
        }
        if (failure != null) {
            AppLogger.printThrowable(failure);
            // stopJob returns at once if a stop is already in progress, so this does not stop the
            // service twice.
            stopJob();
        }
        int sequenceState3 = stateCounter;
        int sequenceTemp3 = (sequenceState3 & 83) + (sequenceState3 | 83);
        sequenceCounter = sequenceTemp3 % 128;
        if (sequenceTemp3 % 2 == 0) {
            int ignored = 18 / 0;
        }
        return null;
    }

    /**
     * Forwarded to the bound service only while the context is not stopping and a service is
     * present; any Throwable from the service is logged and not rethrown.
     */
    public void getTransferredDownloadBytes(JobParameters jobParams, JobWorkItem jobWorkItem) {
        int sequenceTemp = sequenceCounter + 100 - 1;
        int sequenceState = sequenceTemp % 128;
        stateCounter = sequenceState;
        if (sequenceTemp % 2 != 0) {
            int ignored = 9 / 0;
        }
        if (!stopping) {
            IJobService jobService = service;
            if (jobService != null) {
                try {
                    jobService.getTransferredDownloadBytes(jobParams, jobWorkItem);
                    int sequenceState2 = sequenceCounter;
                    int sequenceTemp2 = (sequenceState2 & 81) + (sequenceState2 | 81);
                    stateCounter = sequenceTemp2 % 128;
                } catch (Throwable exception) {
                    AppLogger.printThrowable(exception);
                }
                int sequenceState3 = sequenceCounter;
                int sequenceTemp3 = (sequenceState3 ^ 75) + ((sequenceState3 & 75) << 1);
                stateCounter = sequenceTemp3 % 128;
                return;
            }
        }
        int sequenceTemp4 = ((sequenceState | 69) << 1) - (sequenceState ^ 69);
        sequenceCounter = sequenceTemp4 % 128;
        if (sequenceTemp4 % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Forwarded to the bound service only while the context is not stopping and a service is
     * present; any Throwable from the service is logged and not rethrown.
     */
    public void getTransferredUploadBytes(JobParameters jobParams, JobWorkItem jobWorkItem) {
        int sequenceState = sequenceCounter;
        int sequenceTemp = sequenceState + 16 - 1;
        stateCounter = sequenceTemp % 128;
        if (sequenceTemp % 2 != 0) {
            throw null;
        }
        if (!stopping) {
            IJobService jobService = service;
            if (jobService != null) {
                try {
                    jobService.getTransferredUploadBytes(jobParams, jobWorkItem);
                    int stateValue = stateCounter;
                    int stateTemp = (stateValue & 121) + (stateValue | 121);
                    sequenceCounter = stateTemp % 128;
                } catch (Throwable ignored) {
                    AppLogger.printThrowable(ignored);
                }
                return;
            }
            sequenceState += 38;
            int sequenceTemp2 = sequenceState - 1;
            stateCounter = sequenceTemp2 % 128;
        }
        int stateValue2 = stateCounter;
        int rescheduleTemp = (stateValue2 ^ 45) + ((stateValue2 & 45) << 1);
        sequenceCounter = rescheduleTemp % 128;
    }

    @Override
    public void jobFinished(int jobId, boolean reschedule) throws RemoteException {
        // The host is told before the unbind, and the unbind runs even if that call throws. The
        // reschedule flag is passed through unchanged.
        running = false;
        IJobCallback iJobCallback = callback;
        int hostJobId = record.getHostJobId();
        try {
            iJobCallback.jobFinished(hostJobId, reschedule);
        } finally {
            unbindJobService();
        }
        AppLogger.log("JobServiceContext.jobFinished -> jobId = " + jobId + ", hostJobId = " + record.getHostJobId() + ", reschedule = " + reschedule
                + ", " + record.getComponent());
        int sequenceState = stateCounter;
        int sequenceTemp = (sequenceState ^ 115) + ((sequenceState & 115) << 1);
        sequenceCounter = sequenceTemp % 128;
    }

    /**
     * Tells the bound service that the network changed, but only while not stopping and with a
     * service present; a failure is logged and not rethrown.
     */
    public void onNetworkChanged(JobParameters jobParams) {
        int sequenceState = sequenceCounter;
        int sequenceTemp = ((sequenceState | 25) << 1) - (sequenceState ^ 25);
        stateCounter = sequenceTemp % 128;
        if (!stopping) {
            int sequenceTemp2 = (sequenceState & 37) + (sequenceState | 37);
            stateCounter = sequenceTemp2 % 128;
            if (sequenceTemp2 % 2 != 0) {
                throw null;
            }
            IJobService jobService = service;
            if (jobService != null) {
                try {
                    jobService.onNetworkChanged(jobParams);
                    int sequenceTemp3 = stateCounter + 85;
                    sequenceCounter = sequenceTemp3 % 128;
                } catch (Throwable ignored) {
                    AppLogger.printThrowable(ignored);
                }
                return;
            }
            int sequenceTemp4 = ((sequenceState | 93) << 1) - (sequenceState ^ 93);
            stateCounter = sequenceTemp4 % 128;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (this) {
            service = IJobService.Stub.asInterface(binder);
            handleConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        int sequenceState = stateCounter;
        int sequenceTemp = (sequenceState ^ 71) + ((sequenceState & 71) << 1);
        sequenceCounter = sequenceTemp % 128;
        try {
            HostContext.getContext().unbindService(this);
            int sequenceTemp2 = stateCounter + 19;
            sequenceCounter = sequenceTemp2 % 128;
        } catch (Exception ignored) {
            AppLogger.d(ignored);
        }
        service = null;
        int sequenceTemp3 = sequenceCounter + 63;
        stateCounter = sequenceTemp3 % 128;
    }

    /**
     * Replaces the host callback; relays made afterwards reach the new one.
     */
    public void setHostRunningCallback(IJobCallback jobHostRunningCallback) {
        int sequenceState = stateCounter;
        int sequenceTemp = (sequenceState & 65) + (sequenceState | 65);
        sequenceCounter = sequenceTemp % 128;
        callback = jobHostRunningCallback;
        int sequenceTemp2 = sequenceState + 120 - 1;
        sequenceCounter = sequenceTemp2 % 128;
        if (sequenceTemp2 % 2 != 0) {
            return;
        }
        throw null;
    }

    @Override
    public void setNotification(int callingJobId, int callingNetworkWorkId, Notification notification, int flags) throws RemoteException {
        int sequenceTemp = sequenceCounter + 28 - 1;
        stateCounter = sequenceTemp % 128;
        callback.setNotification(callingJobId, callingNetworkWorkId, notification, flags);
        if (sequenceTemp % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * Replaces the parameters used by the next startJob, the next stopJob, or a start triggered by
     * a later connection.
     */
    public void setParams(JobParameters jobParams) {
        int sequenceTemp = stateCounter + 112 - 1;
        sequenceCounter = sequenceTemp % 128;
        int i = sequenceTemp % 2 == 0 ? 6 : 69;
        params = jobParams;
        if (i != 6) {
            return;
        }
        int ignored = 30 / 0;
    }

    /**
     * A no-op while no service is bound; when a service is bound it starts the job through
     * invokeStartJob, so a failed start ends the job on the host.
     */
    public void startJob() {
        int sequenceTemp = sequenceCounter + 123;
        stateCounter = sequenceTemp % 128;
        if (service == null) {
            return;
        }
        invokeStartJob();
        int i = sequenceCounter;
        int i2 = (i & 113) + (i | 113);
        stateCounter = i2 % 128;
    }

    /**
     * Runs once per context. With no bound service it releases the host job id and returns.
     * Otherwise it asks the service to stop with the current parameters and then unbinds outside
     * the lock; if that request throws, the error is logged and the unbind still runs.
     */
    public void stopJob() {
        try {
            synchronized (this) {
                if (stopping) {
                    return;
                }
                stopping = true;
                IJobService jobService = service;
                if (jobService == null) {
                    // With no service, nothing is bound yet, so only the host job id is released;
                    // a connection that arrives later finds stopping set and reports an empty run.
                    releaseHost();
                    return;
                }
                jobService.stopJob(params);
            }
        } catch (Exception ignored) {
            AppLogger.d(ignored);
        }
        unbindJobService();
    }

    @Override
    public void updateEstimatedNetworkBytes(int jobId, JobWorkItem jobWorkItem, long totalDownloadBytes, long totalUploadBytes) throws RemoteException {
        int sequenceState = sequenceCounter;
        int sequenceTemp = (sequenceState ^ 121) + ((sequenceState & 121) << 1);
        stateCounter = sequenceTemp % 128;
        callback.updateEstimatedNetworkBytes(jobId, jobWorkItem, totalDownloadBytes, totalUploadBytes);
        if (sequenceTemp % 2 == 0) {
            return;
        }
        throw null;
    }

    @Override
    public void updateTransferredNetworkBytes(int networkWorkId, JobWorkItem jobWorkItem, long progress, long total) throws RemoteException {
        int sequenceTemp = stateCounter + 29;
        sequenceCounter = sequenceTemp % 128;
        callback.updateTransferredNetworkBytes(networkWorkId, jobWorkItem, progress, total);
        int i2 = sequenceCounter + 80 - 1;
        stateCounter = i2 % 128;
        if (i2 % 2 == 0) {
            return;
        }
        throw null;
    }
}
