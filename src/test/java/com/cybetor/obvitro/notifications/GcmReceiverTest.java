/*
 * Sends a C2DM receive broadcast limited to the app's package and expects exactly one job under
 * GcmService.TAG. It runs that job directly through JobProxy.Common on a set-up
 * PlatformJobService, then checks that a notification with
 * ActivityNotificationBuilder.NOTIFICATION_ID was posted.
 */
package com.cybetor.obvitro.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.NotificationManager;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.StartTest;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A push broadcast reaches the manifest's receiver, which hands it to GcmService's job; the job shows it. */
@RunWith(RobolectricTestRunner.class)
public class GcmReceiverTest extends ApiTest {

    @Test
    public void aPushBroadcastIsShownThroughTheJob() throws Exception {
        ApiStub.reset();
        StartTest.logIn("anna@example.com", "secret1");
        // Jobs left under this tag are cancelled first, so the count of one reflects only this
        // broadcast.
        JobManager.instance().cancelAllForTag(GcmService.TAG);
        // setPackage and the category keep the broadcast to this app. The extras carry an unread
        // count of "2" and the JSON of a comment news item.
        App.the().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(App.the().getPackageName())
                .addCategory(App.the().getPackageName())
                .putExtra("numUnread", "2")
                .putExtra("json", "{\"id\":\"n9\",\"newsType\":\"comment\",\"user\":{\"id\":\"u2\",\"nickname\":\"ben\"},"
                        + "\"photo\":{\"id\":\"p1\"},\"comment\":{\"id\":\"c9\",\"message\":\"nice light\"}}"));
        // Idling the main looper delivers the broadcast to the receiver, which schedules the job.
        shadowOf(Looper.getMainLooper()).idle();

        Set<JobRequest> jobs = JobManager.instance().getAllJobRequestsForTag(GcmService.TAG);
        assertEquals(1, jobs.size());
        JobRequest job = jobs.iterator().next();
        // The job runs in the test's own thread instead of waiting for a scheduler, and gets the
        // transient extras stored on its request.
        JobProxy.Common proxy = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), job.getJobId());
        assertEquals(Job.Result.SUCCESS, proxy.executeJobRequest(job, job.getTransientExtras()));
        NotificationManager notifications = (NotificationManager) App.the().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(ActivityNotificationBuilder.NOTIFICATION_ID));
    }
}
