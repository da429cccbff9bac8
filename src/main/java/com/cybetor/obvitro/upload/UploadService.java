package com.cybetor.obvitro.upload;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.utils.Log;

import org.json.JSONObject;

/**
 * Works through the upload queue of {@link UploadStorage}, one record at a time, through
 * {@link UploadHandler}. A record that fails stays queued and is tried again on the next check.
 */
public class UploadService extends IntentService {

    private static final long RETRY_SECONDS = 60;

    public UploadService() {
        super("UploadService");
    }

    /** Starts the queue after delaySeconds (0: now). */
    public static void check(int delaySeconds) {
        Runnable start = new Runnable() {
            @Override public void run() {
                App.the().startService(new Intent(App.the(), UploadService.class));
            }
        };
        if (delaySeconds <= 0) start.run();
        else new Handler(Looper.getMainLooper()).postDelayed(start, delaySeconds * 1000L);
    }

    /** Drops the draft with this id, uploaded or not; an upload under way for it is not reported. */
    public static void cancel(String id) {
        UploadStorage.remove(id);
    }

    @Override protected void onHandleIntent(Intent intent) {
        boolean failed = false;
        for (JSONObject record : UploadStorage.pending()) {
            String id = record.optString("id");
            try {
                UploadHandler.upload(this, record);
                UploadStorage.remove(id);
            } catch (Exception e) {
                Log.e(UploadService.class, "upload " + id + " failed", e);
                failed = true;
            }
        }
        if (failed) check((int) RETRY_SECONDS);
    }
}
