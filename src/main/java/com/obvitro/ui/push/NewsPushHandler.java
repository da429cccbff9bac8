/*
 * Turns a push's extras into a notification that opens the main activity. Use it as
 * with(extras).build(context).notification(), in that order. build() stores the context and the
 * built notification that notification() reads, so calling notification() first fails on null
 * fields.
 */
package com.obvitro.ui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.notifications.ActivityNotificationBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push that carries its own notification ("version" and a JSON "payload" with title, body and
 * an optional uri to open; without one the news open).
 */
public class NewsPushHandler {

    /**
     * Every news push posts under this one id, so a new one replaces the one still showing.
     */
    public static final int NOTIFICATION_ID = 9704;

    private final Bundle extras;
    private Context context;
    private Notification notification;

    private NewsPushHandler(Bundle extras) {
        this.extras = extras;
    }

    public static NewsPushHandler with(Bundle extras) {
        return new NewsPushHandler(extras);
    }

    public NewsPushHandler build(Context context) throws JSONException {
        this.context = context;
        // A payload that is not valid JSON makes build() throw JSONException to its caller.
        JSONObject payload = new JSONObject(extras.getString("payload"));
        String uri = payload.optString("uri", null);

        Intent intent = new Intent().setClassName(context, "com.cybetor.obvitro.MainActionBarActivity");
        // CLEAR_TOP brings an existing main activity forward and removes the screens above it,
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("WebRequest.key.isPush", true);
        if (uri != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        } else {
            intent.putExtra("NavigationIntent.key.navigationIntentBundle", NavigationIntent.getNews());
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every news push,
        // and its extras are replaced by the latest push.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On Android 8 and later a notification is shown only on a channel that exists, so the
        // channel is created before building on it.
        ActivityNotificationBuilder.createChannel(context);
        String body = payload.optString("body");
        // Without a title the app's name is used. The body is also set as big text, so it can show
        // in full when expanded, and auto-cancel dismisses the notification on tap.
        notification = new NotificationCompat.Builder(context, ActivityNotificationBuilder.CHANNEL)
                .setContentTitle(payload.optString("title", context.getString(R.string.app_name)))
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pi)
                .setAutoCancel(true)
                .build();
        return this;
    }

    public void notification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_ID, notification);
    }
}
