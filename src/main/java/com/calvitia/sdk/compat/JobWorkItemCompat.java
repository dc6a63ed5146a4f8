package com.calvitia.sdk.compat;

import android.app.job.JobWorkItem;

/**
 * A guest's job work item travels to the host's JobScheduler inside a host work item, as an
 * extra of its intent; this turns the host's item back into the guest's.
 */
public final class JobWorkItemCompat {
    public static final String EXTRA_GUEST_WORK = "com.calvitia.sdk.extra.GUEST_WORK";

    private JobWorkItemCompat() {
    }

    /** The guest's work item, under the work id the host gave it (the guest completes work by that id). */
    public static JobWorkItem convertWorkItem(JobWorkItem hostWork) {
        // The host item's intent must carry the guest item under EXTRA_GUEST_WORK. Without it,
        // guestWork is null and the next line throws.
        JobWorkItem guestWork = hostWork.getIntent().getParcelableExtra(EXTRA_GUEST_WORK);
        guestWork.setWorkId(hostWork.getWorkId());
        return guestWork;
    }
}
