/*
 * Schedules and runs a daily background job that calls App.rollCheck(false) while the device is
 * charging. schedule() registers the job at most once, and JobCreator turns the tag back into a
 * RollDaily when the job manager runs it.
 */
package com.obvitro.util;

import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cybetor.obvitro.App;
import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class RollDaily extends DailyJob {

    public static final String TAG = "RollDaily";

    /* Schedules a RollDaily job
    * */
    public static void schedule() {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(TAG);
        // A pending request for this tag means the job is already scheduled, so returning here
        // avoids registering a duplicate.
        if (!requests.isEmpty()) {
            return;
        }

        JobRequest.Builder request = new JobRequest.Builder(TAG)
                .setRequiresCharging(true);

        try {
            // The run window is 3 to 5 hours after midnight.
            DailyJob.schedule(request, TimeUnit.HOURS.toMillis(3), TimeUnit.HOURS.toMillis(5));
        } catch (SQLiteCantOpenDatabaseException e) {}
    }

    public static class JobCreator implements com.evernote.android.job.JobCreator {

        @Override
        public Job create(String tag) {
            // A prefix match means any tag beginning with "RollDaily" creates this job; null
            // leaves other tags to other creators.
            if (!TextUtils.isEmpty(tag) && tag.startsWith(RollDaily.TAG)) {
                return new RollDaily();
            }
            return null;
        }
    }

    @NonNull
    @Override
    protected DailyJobResult onRunDailyJob(Params params) {
        App.rollCheck(false);
        return DailyJobResult.SUCCESS;
    }
}
