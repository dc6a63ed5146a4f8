/*
 * Schedules guest jobs by placing a rewritten copy of each one on the host's JobScheduler. hostJob
 * keeps one JobRecord per guest package and job id, gives it a host job id, and points the copy at
 * HostJobService. That service later resolves the host job id back through getJobRecord. The
 * cancel and query calls find records by package and guest id, and the methods that touch mRecords
 * hold this object's monitor.
 */
package com.calvitia.sdk.server.virtualservice.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ParceledListSlice;

import com.calvitia.sdk.compat.JobWorkItemCompat;
import com.calvitia.sdk.context.HostContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The guests' job scheduler. Each guest job is carried on the host's JobScheduler under a host
 * job id, with HostJobService as its component; the record maps the host job back to the guest's
 * packageId, job id and JobInfo.
 */
public class LiteJobSchedulerService extends IJobScheduler.Stub {
    private static final LiteJobSchedulerService sInstance = new LiteJobSchedulerService();
    /** Records by host job id. */
    private final Map<Integer, JobRecord> mRecords = new HashMap<>();
    /**
     * Host ids start at 1 and only grow, so no two records share a host id, even after a cancel.
     */
    private int mNextHostJobId = 1;

    public static LiteJobSchedulerService getDefault() {
        return sInstance;
    }

    private static JobScheduler hostScheduler() {
        return (JobScheduler) HostContext.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public int schedule(int packageId, JobInfo job) {
        // The host scheduler's result code is returned to the guest unchanged.
        return hostScheduler().schedule(hostJob(packageId, job));
    }

    @Override
    public int enqueue(int packageId, JobInfo job, JobWorkItem work) {
        // The guest's work item travels inside the host item's intent, under EXTRA_GUEST_WORK.
        JobWorkItem hostWork = new JobWorkItem(new Intent().putExtra(JobWorkItemCompat.EXTRA_GUEST_WORK, work));
        return hostScheduler().enqueue(hostJob(packageId, job), hostWork);
    }

    @Override
    public synchronized void cancel(int packageId, int jobId) {
        JobRecord record = findRecord(packageId, jobId);
        if (record != null) {
            // The record is dropped before the host cancel, so a later lookup no longer finds the
            // canceled host id.
            mRecords.remove(record.getHostJobId());
            hostScheduler().cancel(record.getHostJobId());
        }
    }

    @Override
    public synchronized void cancelAll(int packageId) {
        // Iterates over a copy, because cancel removes entries from mRecords and would break
        // iteration over the live map.
        for (JobRecord record : new ArrayList<>(mRecords.values())) {
            if (record.getPackageId() == packageId) {
                // cancel is synchronized on the same monitor, which this thread already holds, so
                // the nested call does not block.
                cancel(packageId, record.getJobId());
            }
        }
    }

    @Override
    public synchronized ParceledListSlice getAllPendingJobs(int packageId) {
        List<JobInfo> jobs = new ArrayList<>();
        // Host jobs that have no record, or that belong to another package, are skipped. The guest
        // gets its own JobInfo, never the host's copy.
        for (JobInfo hostJob : hostScheduler().getAllPendingJobs()) {
            JobRecord record = mRecords.get(hostJob.getId());
            if (record != null && record.getPackageId() == packageId) {
                jobs.add(record.getJob());
            }
        }
        return new ParceledListSlice<>(jobs);
    }

    @Override
    public synchronized JobInfo getPendingJob(int packageId, int jobId) {
        JobRecord record = findRecord(packageId, jobId);
        // A record whose host job is no longer pending, for example one that has already run,
        // counts as no pending job.
        if (record == null || hostScheduler().getPendingJob(record.getHostJobId()) == null) {
            return null;
        }
        return record.getJob();
    }

    synchronized JobRecord getJobRecord(int hostJobId) {
        return mRecords.get(hostJobId);
    }

    /**
     * A linear scan over all records; callers hold the monitor.
     */
    private JobRecord findRecord(int packageId, int jobId) {
        for (JobRecord record : mRecords.values()) {
            if (record.getPackageId() == packageId && record.getJobId() == jobId) {
                return record;
            }
        }
        return null;
    }

    /** Records the guest job (keeping its host job id when it is scheduled again) and builds the host's copy. */
    private synchronized JobInfo hostJob(int packageId, JobInfo job) {
        // For example, package 3 scheduling job 42 for the first time gets host id 1. Scheduling
        // job 42 again reuses host id 1 and only replaces the stored JobInfo.
        JobRecord record = findRecord(packageId, job.getId());
        if (record == null) {
            record = new JobRecord(packageId, mNextHostJobId++, job);
            mRecords.put(record.getHostJobId(), record);
        }
        record.setJob(job);
        // The host's copy is a separate JobInfo, so the guest's JobInfo kept in the record still
        // carries its own id and service.
        JobInfo hostJob = new JobInfo.Builder(job).build();
        // The builder copied the guest's id and service, so both private fields are overwritten by
        // reflection.
        setField(hostJob, "jobId", record.getHostJobId());
        setField(hostJob, "service", new ComponentName(HostContext.getContext(), HostJobService.class));
        return hostJob;
    }

    private static void setField(JobInfo job, String name, Object value) {
        try {
            Field field = JobInfo.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(job, value);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field surfaces as an unchecked IllegalStateException from
            // schedule or enqueue.
            throw new IllegalStateException(e);
        }
    }
}
