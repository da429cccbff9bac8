/*
 * Checks that the JobManager holds exactly one RollDaily request after app start, that calling
 * RollDaily.schedule again adds none, and that RollDaily's JobCreator turns its tag into a
 * RollDaily job.
 */
package com.obvitro.util;

import com.evernote.android.job.JobManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RollDailyTest {

    /** The app's start schedules the daily scan once; scheduling again adds none. */
    @Test
    public void scheduledOnceAtStart() {
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(RollDaily.TAG).size());
        RollDaily.schedule();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(RollDaily.TAG).size());
        assertTrue(new RollDaily.JobCreator().create(RollDaily.TAG) instanceof RollDaily);
    }
}
