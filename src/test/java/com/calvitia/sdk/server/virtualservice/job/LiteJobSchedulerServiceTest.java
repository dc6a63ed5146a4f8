/*
 * Checks that LiteJobSchedulerService keeps guest jobs apart per guest uid while carrying each one
 * as a job on the host JobScheduler whose service is HostJobService, and that queries give back
 * the guest's own JobInfo, also through a Binder proxy that parcels every call. The last three
 * tests start a host job through HostJobService's IJobService binder. It binds the guest's
 * JobService for the guest component, relays work and finish calls to the host's IJobCallback
 * under the host job id, and unbinds when the job ends. GuestJobService and HostCallback log what
 * each side saw as strings, so the order of calls can be compared exactly.
 */
package com.calvitia.sdk.server.virtualservice.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.calvitia.sdk.compat.JobWorkItemCompat;
import com.calvitia.sdk.context.HostContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiteJobSchedulerServiceTest {
    /**
     * Every test job names this component; on the host the jobs name HostJobService instead, and
     * bindService for it is pointed at GuestJobService.
     */
    private static final ComponentName GUEST = new ComponentName("com.guest.app", "com.guest.app.SyncService");
    /**
     * The shared default instance is not reset between tests; each test uses its own guest uid, so
     * per-uid queries see only that test's jobs.
     */
    private final LiteJobSchedulerService service = LiteJobSchedulerService.getDefault();
    private Application app;
    private JobScheduler host;
    /** Held here: the guest's binder reaches its JobServiceEngine only through a weak reference. */
    private GuestJobService guest;

    /** The guest's own job service: job 5 takes its work, completes it and finishes; others keep running. */
    public static class GuestJobService extends JobService {
        /**
         * Static because Robolectric creates the service instance the binder reaches; setUp clears
         * it so each test starts with an empty log.
         */
        static final List<String> seen = new ArrayList<>();

        @Override
        public boolean onStartJob(JobParameters params) {
            seen.add("start " + params.getJobId());
            // Only job 5 consumes work; any other id returns true without finishing, so the job
            // stays running until stopJob reaches onStopJob.
            if (params.getJobId() == 5) {
                JobWorkItem work = params.dequeueWork();
                seen.add("work " + work.getIntent().getAction() + " " + work.getWorkId());
                params.completeWork(work);
                try { // as JobService.jobFinished does; Robolectric's shadow keeps that call to itself
                    params.getCallback().jobFinished(params.getJobId(), false);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }
            return true;
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            seen.add("stop " + params.getJobId());
            return false;
        }
    }

    /** The host JobScheduler's side of a running host job. */
    static class HostCallback extends IJobCallback.Stub {
        /**
         * Each host-side call is logged in arrival order so tests can assert the exact sequence.
         */
        final List<String> calls = new ArrayList<>();
        final List<JobWorkItem> work = new ArrayList<>();

        public void acknowledgeStartMessage(int jobId, boolean ongoing) { calls.add("start " + jobId + " " + ongoing); }
        public void acknowledgeStopMessage(int jobId, boolean reschedule) { calls.add("stop " + jobId); }
        /**
         * Hands out queued items first in, first out, and returns null once empty, which tells the
         * caller there is no more work.
         */
        public JobWorkItem dequeueWork(int jobId) { calls.add("dequeue " + jobId); return work.isEmpty() ? null : work.remove(0); }
        public boolean completeWork(int jobId, int workId) { calls.add("complete " + jobId + " " + workId); return true; }
        public void jobFinished(int jobId, boolean reschedule) { calls.add("finished " + jobId + " " + reschedule); }
        public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
        public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
        public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
        public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
        public void setNotification(int jobId, int workId, Notification notification, int flags) { }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostContext.attach(app);
        // Stops Robolectric calling onServiceDisconnected when a connection is unbound, so the
        // service sees only its own unbind and not a disconnect on top of it.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        host = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        GuestJobService.seen.clear();
    }

    private static JobInfo job(int id) {
        // JobInfo.Builder.build rejects a job with no constraints; a 60000 ms minimum latency
        // gives it one and keeps the host job pending rather than runnable at once.
        return new JobInfo.Builder(id, GUEST).setMinimumLatency(60000).build();
    }

    private static List<Integer> ids(List<JobInfo> jobs) {
        List<Integer> ids = new ArrayList<>();
        for (JobInfo job : jobs) {
            ids.add(job.getId());
        }
        return ids;
    }

    @Test
    public void guestJobsAreCarriedOnTheHostSchedulerPerGuest() {
        // Both guest uids use job id 1, so three guest jobs must become three distinct host jobs.
        service.schedule(10010, job(1));
        service.enqueue(10010, job(2), new JobWorkItem(new Intent("guest.WORK")));
        service.schedule(10020, job(1));
        assertEquals(3, host.getAllPendingJobs().size());
        for (JobInfo hostJob : host.getAllPendingJobs()) {
            // The host only ever sees HostJobService; the guest component is kept by the service,
            // as the next lines show.
            assertEquals(HostJobService.class.getName(), hostJob.getService().getClassName());
        }
        // The guest view returns the original jobs in scheduling order, 1 then 2, with the guest
        // component restored.
        List<JobInfo> guestJobs = service.getAllPendingJobs(10010).getList();
        assertEquals(List.of(1, 2), ids(guestJobs));
        assertEquals(GUEST, guestJobs.get(0).getService());
        assertEquals(GUEST, service.getPendingJob(10020, 1).getService());
        assertNull(service.getPendingJob(10020, 2));

        // Cancelling removes the guest job and its host job together: three host jobs drop to two.
        service.cancel(10010, 1);
        assertNull(service.getPendingJob(10010, 1));
        assertEquals(2, host.getAllPendingJobs().size());
        // cancelAll clears only uid 10010; the host keeps the one job of uid 10020.
        service.cancelAll(10010);
        assertTrue(service.getAllPendingJobs(10010).getList().isEmpty());
        assertEquals(1, host.getAllPendingJobs().size());
        assertEquals(List.of(1), ids(service.getAllPendingJobs(10020).getList()));
    }

    @Test
    public void aCallThroughTheParcellingProxyReachesTheService() throws Exception {
        final IBinder target = service;
        // The anonymous Binder has no local interface attached, so asInterface returns the Stub's
        // proxy and every call is written to and read back from a Parcel before the service runs
        // it.
        IJobScheduler proxy = IJobScheduler.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return target.transact(code, data, reply, flags);
            }
        });
        proxy.schedule(10030, job(4));
        List<JobInfo> jobs = proxy.getAllPendingJobs(10030).getList();
        assertEquals(List.of(4), ids(jobs));
        assertEquals(GUEST, jobs.get(0).getService());
    }

    /** The host job service as the host JobScheduler binds it; the guest's job service is bound for GUEST. */
    private IJobService hostJobService() {
        guest = Robolectric.setupService(GuestJobService.class);
        // Any bindService for GUEST now connects to the guest service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(GUEST, guest.onBind(new Intent()));
        return IJobService.Stub.asInterface(Robolectric.setupService(HostJobService.class).onBind(new Intent()));
    }

    private static JobParameters hostParams(int hostJobId, HostCallback callback) {
        // Only the callback binder and the host job id matter to these tests; the other fields are
        // left empty, zero or false.
        return new JobParameters(callback, null, hostJobId, new PersistableBundle(), null, null, 0, false, false, false, null, null, null);
    }

    @Test
    public void theGuestRunsTheHostJobAndItsCallbacksReachTheHost() throws Exception {
        IJobService hostService = hostJobService();
        service.enqueue(10040, job(5), new JobWorkItem(new Intent("guest.WORK")));
        // The only pending host job; its id is the host's, not the guest's 5.
        int h = host.getAllPendingJobs().get(0).getId();
        HostCallback callback = new HostCallback();
        // The host work item carries the guest's item in the EXTRA_GUEST_WORK extra; work id 3 is
        // the host's.
        JobWorkItem hostWork = new JobWorkItem(new Intent().putExtra(JobWorkItemCompat.EXTRA_GUEST_WORK, new JobWorkItem(new Intent("guest.WORK"))));
        hostWork.setWorkId(3);
        callback.work.add(hostWork);

        hostService.startJob(hostParams(h, callback));
        // Runs the bind and the guest's onStartJob, which are posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The guest gets its own work item back, action guest.WORK, carrying the host's work id 3.
        assertEquals(List.of("start 5", "work guest.WORK 3"), GuestJobService.seen);
        // Every guest call reaches the host under host job id h: dequeue, complete work 3, finish
        // without reschedule, and only after these the start acknowledgement with ongoing true.
        assertEquals(List.of("dequeue " + h, "complete " + h + " 3", "finished " + h + " false", "start " + h + " true"), callback.calls);
        // Finishing the job unbinds the guest exactly once.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void stopJobStopsTheGuestOnceAndUnbinds() throws Exception {
        IJobService hostService = hostJobService();
        service.schedule(10050, job(6));
        int h = host.getAllPendingJobs().get(0).getId();
        HostCallback callback = new HostCallback();
        hostService.startJob(hostParams(h, callback));
        shadowOf(Looper.getMainLooper()).idle();
        // The second stopJob for the same job reaches neither the guest nor the host again, and
        // stopping also unbinds the guest.
        hostService.stopJob(hostParams(h, callback));
        hostService.stopJob(hostParams(h, callback));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start 6", "stop 6"), GuestJobService.seen);
        assertEquals(List.of("start " + h + " true", "stop " + h), callback.calls);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void aGuestThatCannotBeBoundIsStartedAndFinishedEmpty() throws Exception {
        IJobService hostService = hostJobService();
        // Makes bindService for GUEST fail.
        shadowOf(app).declareComponentUnbindable(GUEST);
        HostCallback callback = new HostCallback();
        service.schedule(10060, job(7));
        int h = host.getAllPendingJobs().get(0).getId();
        hostService.startJob(hostParams(h, callback));
        // With no guest to run, startJob answers at once, without idling the looper: a start
        // acknowledged with ongoing false, then a finish without reschedule.
        assertEquals(List.of("start " + h + " false", "finished " + h + " false"), callback.calls);
        assertTrue(GuestJobService.seen.isEmpty());
    }
}
