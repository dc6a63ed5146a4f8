package com.calvitia.sdk.server.virtualservice.job;

/**
 * Ends a host job once its guest job service is released; the host job service is the one.
 */
interface JobFinisher {
    /**
     * hostJobId is the id the host JobScheduler ran the job under.
     */
    void finishJob(int hostJobId);
}
