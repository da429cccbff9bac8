/*
 * Handles incoming GCM messages through two entry points: the intent service, and a job that the
 * android-job library gets from JobCreator for tags starting with GcmService. Both paths end in
 * runNougat. It unregisters push when there is no account and otherwise routes a data message by
 * its extras, in this order: Intercom pushes, pushes with version and payload, and unread-count
 * pushes with numUnread and json. Anything else is logged and dropped.
 */
package com.cybetor.obvitro.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.fragment.NewsMenuFragment;
import com.obvitro.ui.push.NewsPushHandler;
import com.obvitro.util.CrashlyticsIntentService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.intercom.android.sdk.push.IntercomPushClient;

public class GcmService extends CrashlyticsIntentService {

    /**
     * Service's name
     */
    public static final String TAG = "GcmService";
    /**
     * Extras key under which the message type travels to Job. It also starts with TAG, so tags
     * built from it satisfy JobCreator's prefix check.
     */
    public static final String KEY_MESSAGE_TYPE = TAG + ".messageType";

    public GcmService() {
        super("com.cybetor.obvitro.notifications.GcmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Delegates to the static run so the same handling can be called with any Context, not
        // only from the service.
        run(intent, this);
    }

    public static void run(Intent intent, Context context) {
        if(intent == null) return;

        Bundle extras = intent.getExtras();
        // Missing or empty extras skip handling and the completeWakefulIntent call.
        if (extras != null && !extras.isEmpty()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String messageType = gcm.getMessageType(intent);

            runNougat(extras, context, messageType);

            // Release the wake lock provided by the WakefulBroadcastReceiver.
            GcmReceiver.completeWakefulIntent(intent);
        }
    }

    public static void runNougat(Bundle extras, Context context, String messageType) {
        IntercomPushClient intercomPushClient = new IntercomPushClient();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

        // Without an account every message, whatever its type, only triggers an unregister, run
        // synchronously on the current thread.
        if(!App.the().hasAccount()){
            // no account: just unregister and be done
            new GcmHandler.UnregisterGcmRunnable(context).run();
        }
        else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

            // check intercom
            if (intercomPushClient.isIntercomPush(extras)) {
                try {
                    // Tags the Intercom deep link with intercom=true before handling. If rewriting
                    // fails, for example because there is no uri extra, the catch leaves extras
                    // unchanged and the push is still handled.
                    String uriStr = extras.getString("uri");
                    Uri uri = Uri.parse(uriStr);
                    uri = uri.buildUpon().appendQueryParameter("intercom", "true").build();
                    extras.putString("uri", uri.toString());
                } catch (Throwable ignored) {
                }
                intercomPushClient.handlePush(App.the(), extras);
            }
            // check ER
            else if (extras.containsKey("version") && extras.containsKey("payload")) {
                try {
                    // Failures while building or posting this notification are swallowed, so one
                    // bad payload does not stop the service or the job.
                    NewsPushHandler.with(extras).build(context).notification();
                } catch (Exception ignored) {
                }
            }
            // check U2NEWS push
            else if (extras.containsKey("numUnread") && extras.containsKey("json")) {
                for (String key : extras.keySet())
                    Log.d(TAG, "GCM key: " + key + "; value: " + extras.get(key));

                try {
                    // A missing or non-numeric numUnread leaves the stored unread count unchanged,
                    // but the rich notification is still built.
                    int numUnread = Integer.parseInt(extras.getString("numUnread"));
                    NewsMenuFragment.setNewsUnreadCount(numUnread);
                } catch (NumberFormatException ignored) {
                }

                new RichNotificationHandler(context, extras).buildAndNotify();
            }
            // no known push type: log and discard
            else {
                Log.w(TAG, "got a GCM Message with missing info - discarding");

                for (String key : extras.keySet())
                    Log.w(TAG, "GCM key: " + key + "; value: " + extras.get(key));
            }

        }
    }

    public static class Job extends com.evernote.android.job.Job {

        @Override
        @NonNull
        protected Result onRunJob(Params params) {
            Bundle extras = params.getTransientExtras();
            // The message type is read from KEY_MESSAGE_TYPE in the transient extras, and a null
            // type falls through to no handling. SUCCESS is returned unconditionally, so the job
            // is never retried.
            runNougat(extras, App.the(), extras.getString(GcmService.KEY_MESSAGE_TYPE, null));
            return Result.SUCCESS;
        }

    }

    public static class JobCreator implements com.evernote.android.job.JobCreator {

        @Override
        public com.evernote.android.job.Job create(String tag) {
            // Any tag beginning with GcmService, for example GcmService.messageType, gets a Job.
            // Other tags return null so that other creators can claim them.
            if(!TextUtils.isEmpty(tag) && tag.startsWith(GcmService.TAG)) return new Job();
            return null;
        }
    }
}
