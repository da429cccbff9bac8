/*
 * Builds the notification for a news item about the user's activity. navigation() chooses the
 * screen from the news item, and build() nests that bundle in an intent for MainActionBarActivity.
 * build() fills the title and text from the news, falling back to other fields in turn. When the
 * chosen screen is type 10, a wearable reply action with voice input is added on the same
 * PendingIntent. build() creates the channel first each time, and clearNotifications cancels the
 * notification under NOTIFICATION_ID.
 */
package com.cybetor.obvitro.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.sdk.News;

/**
 * The notification for news of the user's activity (likes, comments, follows...). Tapping it opens
 * the news item's screen; a comment can be answered by voice from a watch (MainActionBarActivity
 * posts the reply).
 */
public class ActivityNotificationBuilder {

    /**
     * The RemoteInput result key that the spoken reply is stored under.
     */
    public static final String KEY_VOICE_REPLY = "ActivityNotificationBuilder.key.voiceReply";
    public static final int NOTIFICATION_ID = 9702;
    public static final String CHANNEL = "activity_channel";

    private final Context context;
    private final News news;
    private final int numUnread;

    public ActivityNotificationBuilder(Context context, News news, int numUnread) {
        this.context = context;
        this.news = news;
        this.numUnread = numUnread;
    }

    public Notification build() {
        // On Android 8.0 and later a notification on a channel that does not exist is not shown,
        // so the channel is created before building.
        createChannel(context);
        Bundle navigation = navigation();

        Intent intent = new Intent().setClassName(context, "com.cybetor.obvitro.MainActionBarActivity");
        // CLEAR_TOP removes activities above MainActionBarActivity when it is already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NavigationIntent.key.navigationIntentBundle", navigation);
        intent.putExtra("WebRequest.key.isPush", true);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification built here one shared
        // PendingIntent, whose extras the latest build replaces. FLAG_MUTABLE lets the system add
        // the voice reply results to it.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        // The title is the news title, else the user's nickname, else the app name.
        String title = !TextUtils.isEmpty(news.title) ? news.title
                : news.user != null && !TextUtils.isEmpty(news.user.nickname) ? news.user.nickname
                : context.getString(R.string.app_name);
        // The text is the body, else the comment's message, else the unread-count plural. For
        // example, numUnread 3 picks the quantity string for 3 and formats 3 into it.
        String text = !TextUtils.isEmpty(news.body) ? news.body
                : news.comment != null && !TextUtils.isEmpty(news.comment.message) ? news.comment.message
                : context.getResources().getQuantityString(R.plurals.unread_news, numUnread, numUnread);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSmallIcon(R.drawable.notification_icon)
                .setNumber(numUnread)
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setContentIntent(pi)
                .setAutoCancel(true);

        // getComments and getPhoto both give type 10, so news with a photo gets the reply action
        // whether or not it has a comment.
        if (navigation.getInt("NavIntent.key.type") == 10) {
            RemoteInput voice = new RemoteInput.Builder(KEY_VOICE_REPLY)
                    .setLabel(context.getString(R.string.reply))
                    .build();
            builder.extend(new NotificationCompat.WearableExtender().addAction(
                    new NotificationCompat.Action.Builder(0, context.getString(R.string.reply), pi)
                            .addRemoteInput(voice)
                            .build()));
        }
        return builder.build();
    }

    /** The screen the news item leads to: its comments, photo, user or album, else the news. */
    private Bundle navigation() {
        // The order matters: a photo with a comment opens the comments, replying to "@nickname",
        // or "" when there is no user. Otherwise photo, album and user are tried in that order,
        // then the news list.
        if (news.photo != null && news.comment != null) {
            String replyTo = news.user != null ? "@" + news.user.nickname : "";
            return NavigationIntent.getComments(news.photo, news.photo.id, replyTo);
        }
        if (news.photo != null) return NavigationIntent.getPhoto(news.photo);
        if (news.album != null) return NavigationIntent.getAlbum(news.album);
        if (news.user != null) return NavigationIntent.getUserProfile(news.user);
        return NavigationIntent.getNews();
    }

    public static void createChannel(Context context) {
        // Notification channels exist only from Android 8.0 (API 26); earlier versions need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.news),
                NotificationManager.IMPORTANCE_DEFAULT));
    }

    public static void clearNotifications() {
        clearNotifications(App.the());
    }

    public static void clearNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }
}
