package com.calvitia.sdk.server.virtualservice.job;

/**
 * Ends a host job once its guest job service is released. JobServiceContext knows it by this
 * name; the host job service is the one.
 */
interface Activity {
    void finishJob(int hostJobId);
}
