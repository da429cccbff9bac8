/*
 * Builds a Job for a tag by loading the class the tag names and calling its no-argument
 * constructor.
 */
package com.obvitro.mjolnir;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class PersistentTaskCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        Job result = null;

        try {
            Class<?> clz = Class.forName(tag);
            Object obj = clz.newInstance();
            result = (Job)obj;
        }
        catch (Throwable e) {
            // noop
        }

        // Null if any step fails, including the cast to Job, because every Throwable is swallowed.
        return result;
    }
}
