/*
 * Checks that a follow task started while the API is unreachable is kept as a job tagged with
 * EE_FollowTask's class name, and that it reaches the API when the job runs later. The API server
 * starts once for the class. The test points ObviTro at a closed local port, starts the task and
 * restores the real base URL. It then finds the single job and runs it with a JobProxy.Common
 * bound to a platform job service.
 */
package com.obvitro.mjolnir;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.tasks.EE_FollowTask;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.User;
import com.obvitro.stub.ApiStub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A task that finds no server is kept as a job under its class name; run later, it reaches the API. */
@RunWith(RobolectricTestRunner.class)
public class PersistentTaskCreatorTest {

    private static String api;

    @BeforeClass
    public static void startApi() {
        api = ApiStub.start();
    }

    @Test
    public void anUnsentTaskRunsLaterAsAJob() throws Exception {
        ApiStub.reset();
        StartTest.logIn("anna@example.com", "secret1");
        // Removes jobs with this tag left from earlier runs, so the count below sees only this
        // test's job.
        JobManager.instance().cancelAllForTag(EE_FollowTask.class.getName());
        ObviTro.setBaseUrl("http://127.0.0.1:9"); // nothing answers there: the device is offline
        // try/finally restores the base URL even if starting the task throws, so the later calls
        // reach the API.
        try {
            new EE_FollowTask("u3", true).start();
            StartTest.settle();
        } finally {
            ObviTro.setBaseUrl(api);
        }
        // The server still shows u3 as not followed, so the task did not reach it.
        assertFalse(cleo().following);

        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag(EE_FollowTask.class.getName());
        assertEquals(1, jobs.size());
        JobRequest job = jobs.iterator().next();
        JobProxy.Common proxy = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), job.getJobId());
        // executeJobRequest returns the job's result directly, so SUCCESS followed by following
        // being true shows the saved task reached the API.
        assertEquals(Job.Result.SUCCESS, proxy.executeJobRequest(job, null));
        assertTrue(cleo().following);
    }

    private static User cleo() throws Exception {
        return ObviTro.user("u3").with(App.the().account()).sync().objectOf(User.class);
    }
}
