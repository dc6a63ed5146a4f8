/*
 * Runs every guest job that the host JobScheduler hands to the host's job service. startJob looks
 * up the guest's record by the host job id, wraps the host callback in a JobServiceContext, and
 * binds the guest's own job service. The contexts are kept in mRunning by host job id, so that
 * stop, network and transfer calls reach the same context until finishJob removes it. Every
 * parameter the guest sees is rebuilt from the host's, carrying the guest's job id and the context
 * as callback.
 */
package com.calvitia.sdk.server.virtualservice.job;

import android.app.Service;
import android.app.job.IJobService;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.IBinder;

import com.calvitia.sdk.compat.JobWorkItemCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's job service: the host JobScheduler runs every guest job through it. It finds the
 * guest job by the host job id and runs it in the guest's job service through a JobServiceContext.
 */
public class HostJobService extends Service implements JobFinisher {
    /**
     * Shared between binder threads and finishJob, so every access locks the map itself.
     */
    private final Map<Integer, JobServiceContext> mRunning = new HashMap<>();

    private final IJobService.Stub mBinder = new IJobService.Stub() {
        @Override
        public void startJob(JobParameters params) {
            // The host job id is the key the scheduler stored the record under, not the guest's
            // own id.
            JobRecord record = LiteJobSchedulerService.getDefault().getJobRecord(params.getJobId());
            JobServiceContext context = new JobServiceContext(null, record, params.getCallback(), HostJobService.this);
            // The parameters must be set before binding, so the guest service is started with its
            // own job id rather than the host's.
            context.setParams(guestParams(params, record, context));
            synchronized (mRunning) {
                // Registered before the bind, so a stopJob arriving while the guest service is
                // still binding can find this context.
                mRunning.put(params.getJobId(), context);
            }
            if (!context.bindJobService()) {
                // If the guest service cannot be bound, the context's callbackEmpty path is taken
                // instead of waiting on a connection.
                context.callbackEmpty();
            }
        }

        @Override
        public void stopJob(JobParameters params) {
            // A stop call for a host job id that is not running, or has already finished, is
            // ignored.
            JobServiceContext context = running(params);
            if (context != null) {
                context.stopJob();
            }
        }

        @Override
        public void onNetworkChanged(JobParameters params) {
            JobServiceContext context = running(params);
            if (context != null) {
                // Fresh guest parameters are built from the host's current ones, so the guest sees
                // the changed network.
                context.onNetworkChanged(guestParams(params, LiteJobSchedulerService.getDefault().getJobRecord(params.getJobId()), context));
            }
        }

        @Override
        public void getTransferredDownloadBytes(JobParameters params, JobWorkItem item) {
            JobServiceContext context = running(params);
            if (context != null) {
                // A host work item is turned back into the guest's item by JobWorkItemCompat, and
                // a null item stays null.
                context.getTransferredDownloadBytes(guestParams(params, LiteJobSchedulerService.getDefault().getJobRecord(params.getJobId()), context),
                        item == null ? null : JobWorkItemCompat.convertWorkItem(item));
            }
        }

        @Override
        public void getTransferredUploadBytes(JobParameters params, JobWorkItem item) {
            JobServiceContext context = running(params);
            if (context != null) {
                context.getTransferredUploadBytes(guestParams(params, LiteJobSchedulerService.getDefault().getJobRecord(params.getJobId()), context),
                        item == null ? null : JobWorkItemCompat.convertWorkItem(item));
            }
        }
    };

    /** The host's parameters as the guest sees them: its own job id, and the context as the job's callback. */
    private static JobParameters guestParams(JobParameters host, JobRecord record, JobServiceContext callback) {
        // Only the job id and the callback differ from the host's parameters. For example, host
        // job 7 carrying guest job 42 reaches the guest as job 42, with this context as its
        // callback.
        return new JobParameters(callback, host.getJobNamespace(), record.getJobId(), host.getExtras(), host.getTransientExtras(),
                host.getClipData(), host.getClipGrantFlags(), host.isOverrideDeadlineExpired(), host.isExpeditedJob(),
                host.isUserInitiatedJob(), host.getTriggeredContentUris(), host.getTriggeredContentAuthorities(), host.getNetwork());
    }

    private JobServiceContext running(JobParameters params) {
        synchronized (mRunning) {
            return mRunning.get(params.getJobId());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void finishJob(int hostJobId) {
        synchronized (mRunning) {
            // After removal, further stop or network calls for this host job id find nothing and
            // do nothing.
            mRunning.remove(hostJobId);
        }
    }
}
