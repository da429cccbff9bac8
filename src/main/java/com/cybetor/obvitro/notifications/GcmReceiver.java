package com.cybetor.obvitro.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.evernote.android.job.JobRequest;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Receives the pushes. Before Android O they go to GcmService under a wake lock; from O on a
 * background app may not start services, so they go to GcmService.Job, run at once.
 */
public class GcmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Bundle jobExtras = new Bundle(extras);
            jobExtras.putString(GcmService.KEY_MESSAGE_TYPE, GoogleCloudMessaging.getInstance(context).getMessageType(intent));
            new JobRequest.Builder(GcmService.TAG)
                    .setTransientExtras(jobExtras)
                    .startNow()
                    .build()
                    .schedule();
        } else {
            startWakefulService(context, intent.setComponent(new ComponentName(context, GcmService.class)));
        }
    }
}
