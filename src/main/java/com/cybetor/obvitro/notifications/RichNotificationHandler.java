package com.cybetor.obvitro.notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.Persistence;
import com.obvitro.sdk.News;

import org.json.JSONObject;

/**
 * Shows a news push ("numUnread" and the news item as "json"). The push that tells an Instagram
 * import is done also tells a waiting InstagramImportingFrag, which then clears it.
 */
public class RichNotificationHandler {

    public static final String ACTION_INSTAGRAM_IMPORT_DONE = "RichNotificationHandler.ACTION.instagramImportDone";
    public static final int INSTAGRAM_IMPORT_NOTIFICATION_ID = 9703;

    private final Context context;
    private final Bundle extras;

    public RichNotificationHandler(Context context, Bundle extras) {
        this.context = context;
        this.extras = extras;
    }

    public void buildAndNotify() {
        News news;
        try {
            news = new News(new JSONObject(extras.getString("json")));
        } catch (Exception e) {
            Log.w(this, "push without a news item", e);
            news = new News();
        }
        int numUnread = 0;
        try {
            numUnread = Integer.parseInt(extras.getString("numUnread"));
        } catch (NumberFormatException ignored) {
        }

        int id = ActivityNotificationBuilder.NOTIFICATION_ID;
        if ("instagramImportDone".equals(news.newsType)) {
            id = INSTAGRAM_IMPORT_NOTIFICATION_ID;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_INSTAGRAM_IMPORT_DONE));
            // InstagramImportActivity.KEY_INSTAGRAM_IMPORT_ONGOING, by its value: that activity builds only beside the Kotlin BaseActivity
            Persistence.setB("com.cybetor.obvitro.InstagramImportActivity.importOngoing", false);
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, new ActivityNotificationBuilder(context, news, numUnread).build());
    }
}
