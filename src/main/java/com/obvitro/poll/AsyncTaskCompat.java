package com.obvitro.poll;

import android.os.AsyncTask;

/**
 * The platform AsyncTask under the name the app's background tasks use.
 */
public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
