package com.calvitia.sdk.server.virtualservice.job;

import android.app.job.JobInfo;
import android.content.ComponentName;

/**
 * The record of one guest job carried on the host's JobScheduler: the guest's packageId and
 * JobInfo, and the host job id it runs under.
 */
class JobRecord {
    private final int packageId;
    private final int hostJobId;
    /**
     * Replaced when the guest schedules the same job id again. The host job id stays.
     */
    private JobInfo job;

    JobRecord(int packageId, int hostJobId, JobInfo job) {
        this.packageId = packageId;
        this.hostJobId = hostJobId;
        this.job = job;
    }

    int getPackageId() {
        return packageId;
    }

    int getJobId() {
        // The guest's own id, taken from its JobInfo, not the host job id.
        return job.getId();
    }

    int getHostJobId() {
        return hostJobId;
    }

    JobInfo getJob() {
        return job;
    }

    void setJob(JobInfo job) {
        this.job = job;
    }

    /** The guest's own job service. */
    ComponentName getComponent() {
        return job.getService();
    }
}
