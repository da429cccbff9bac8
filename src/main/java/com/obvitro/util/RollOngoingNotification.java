/*
 * Builds the notifications for each phase of the Roll indexing service: onCreate and onProgress
 * give an ongoing progress notification, onPaused a resumable one, and onCompleted either posts a
 * suggestions notification itself or returns a fallback. Every builder uses the
 * "roll_ongoing_channel" channel, and taps open MainActivity through baseIntent, except on the
 * paused notification, where a tap broadcasts resume. onCompleted shares a SharedPreferences
 * watermark with dispatchSuggestionsNotification: only groups created after the last notified
 * createdAt are counted, and the watermark moves forward only once a notification has actually
 * been posted.
 */
package com.obvitro.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cybetor.obvitro.AccountUtils;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.navi.Navigate;
import com.cybetor.obvitro.utils.Threading;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.indexer.Roll;
import com.obvitro.indexer.bg.Service;
import com.obvitro.indexer.model.Group;
import com.obvitro.indexer.utils.IndexProgress;
import com.obvitro.traktor.Traktor;
import com.obvitro.traktor.TraktorBundler;
import com.obvitro.ui.decorator.SuggestedPhotos;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;

public class RollOngoingNotification implements Roll.Ongoing {

   /**
    * Set as the action of the completion intent, which keeps its PendingIntent distinct from the
    * plain baseIntent one, because Intent equality compares actions but not extras.
    */
   public static final String NO_TRIGGER = "no_trigger";

   public static final String TAG = "roll";
   /**
    * Preference key for the createdAt of the newest suggestion group already notified about; the
    * default of 0 makes the first query count every group.
    */
   private static final String KEY_LAST_SUGGESTION = "lastSuggestion";
   /**
    * Fixed id, so each new suggestions notification replaces the previous one instead of stacking.
    */
   public static final int SCAN_COMPLETE_NOTIFICATION_ID = 2426;


   @Override
   public Notification onCreate(Context context) {
      // Below API 26 no notification is built and null is returned.
      if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         return null;
      }

      final PendingIntent piCompleted = PendingIntent.getActivity(context, 0, baseIntent(context), PendingIntent.FLAG_IMMUTABLE);

      Resources res = context.getResources();
      // Indeterminate bar and warm-up title, the same look onProgress gives state 0.
      NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, "roll_ongoing_channel")
              .setContentTitle(res.getString(R.string.warming_up_engines))
              .setContentText("\uD83D\uDE80")
              .setCategory(NotificationCompat.CATEGORY_PROGRESS)
              .setSmallIcon(R.drawable.notification_icon)
              .setOngoing(true)
              .setProgress(0, 1, true)
              .setContentIntent(piCompleted)
              .setTicker(context.getText(R.string.Settings_Suggested_Photos));

      return notifBuilder.build();
   }

   @Override
   public Notification onProgress(IndexProgress progress, Context context) {
      // Returns null when Roll.canIHaz() is false; the same guard opens onPaused and onCompleted.
      if(!Roll.canIHaz()) {
         return null;
      }

      // Pause and stop go to the same receiver with request code 0; their different actions make
      // them distinct PendingIntents, and FLAG_CANCEL_CURRENT replaces any earlier one.
      final Intent iPause = new Intent(context, Service.ControlReceiver.class);
      iPause.setAction(Service.ACTION_PAUSE(context));
      final PendingIntent piPause = PendingIntent.getBroadcast(context, 0, iPause, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      final Intent iStop = new Intent(context, Service.ControlReceiver.class);
      iStop.setAction(Service.ACTION_STOP(context));
      final PendingIntent piStop = PendingIntent.getBroadcast(context, 0, iStop, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      // Without FLAG_CANCEL_CURRENT, an existing PendingIntent for an equal intent is reused as is.
      final PendingIntent piCompleted = PendingIntent.getActivity(context, 0, baseIntent(context), PendingIntent.FLAG_IMMUTABLE);

      // Shown when the service has no estimate yet, that is when timeLeftMs is null.
      String eta = "???";
      Resources res = context.getResources();
      if(progress.timeLeftMs != null) {
         eta = prettyTime(progress.timeLeftMs);
      }

      // State 0 gets the warm-up title and a spinning bar; any other state shows counts, e.g. 40
      // indexed of 200 fills the analyzing_progress title with 40 and 200, draws the bar at 40 of
      // 200 and shows the ETA as content text.
      final boolean indeterminate = progress.state == 0;
      final String contentTitle;
      if(indeterminate) {
         contentTitle = res.getString(R.string.warming_up_engines);
      } else {
         contentTitle = res.getString(R.string.analyzing_progress,
                 String.valueOf(progress.imagesIndexed),
                 String.valueOf(progress.totalImages));
      }

      // Ongoing, so the user cannot swipe it away; the pause action broadcasts to the control
      // receiver, and the delete intent sends stop if the notification is removed.
      NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, "roll_ongoing_channel")
              .setContentTitle(contentTitle)
              .setContentText(indeterminate ? "\uD83D\uDE80" : eta)
              .setCategory(NotificationCompat.CATEGORY_PROGRESS)
              .setSmallIcon(R.drawable.notification_icon)
              .setOngoing(true)
              .setProgress(progress.totalImages, progress.imagesIndexed, indeterminate)
              .setContentIntent(piCompleted)
              .setTicker(context.getText(R.string.Settings_Suggested_Photos))
              .addAction(0, res.getString(R.string.pause), piPause)
              .setDeleteIntent(piStop);

      return notifBuilder.build();
   }

   @Override
   public Notification onPaused(IndexProgress progress, Context context) {
      if(!Roll.canIHaz()) {
         return null;
      }

      // Any state other than 5 counts as still pausing, so the title reads pausing until progress
      // reports state 5.
      boolean isPausing = progress.state != 5;
      Resources res = context.getResources();

      final Intent iResume = new Intent(context, Service.ControlReceiver.class);
      iResume.setAction(Service.ACTION_RESUME(context));
      PendingIntent piResume = PendingIntent.getBroadcast(context, 0, iResume, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      // Not marked ongoing, unlike the progress notification, and tapping it broadcasts resume
      // instead of opening the app; the bar keeps the indexed count without spinning.
      NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, "roll_ongoing_channel")
              .setContentTitle(res.getString(isPausing ? R.string.scanning_pausing : R.string.scanning_paused))
              .setContentText(res.getText(R.string.tap_to_resume))
              .setCategory(NotificationCompat.CATEGORY_PROGRESS)
              .setSmallIcon(R.drawable.notification_icon)
              .setProgress(progress.totalImages, progress.imagesIndexed, false) // set without spin
              .setContentIntent(piResume)
              .setTicker(context.getText(R.string.Settings_Suggested_Photos));

      return notifBuilder.build();
   }

   @Override
   public Notification onCompleted(IndexProgress progress, Context context) {
      Resources res = context.getResources();
      if(!Roll.canIHaz()) {
         return null;
      }

      // Only users with an account get a completion notification; otherwise the method returns
      // null.
      if(AccountUtils.hasAccount()) {

         Notification notification = null;
         final Intent iCompleted = baseIntent(context);
         iCompleted.setAction(NO_TRIGGER);
         final PendingIntent piCompleted = PendingIntent.getActivity(context, 0, iCompleted, PendingIntent.FLAG_IMMUTABLE);

         Realm realm = null;
         try {
            // Reads the watermark so the query counts only groups newer than the last notified
            // suggestion.
            long last = prefs().getLong(KEY_LAST_SUGGESTION, 0);
            realm = Roll.get();
            RealmResults<Group> resultsDesc = SuggestedPhotos.query(realm, AccountUtils.account().id, true).where()
                  .greaterThan("createdAt", last)
                  .findAll();
            // This group's createdAt is passed on as the new watermark, stored only once the
            // notification is posted.
            Group firstDesc = resultsDesc.first();
            long firstCreatedAt = firstDesc.getCreatedAt();

            boolean suggestionsFound;
            int size = resultsDesc.size();
            if(size > 0) {
               suggestionsFound = true;
            } else {
               suggestionsFound = false;
            }

            // Re-sorts the same new groups by boostedScore, highest first, and takes the top
            // group's image path for the big picture; the path is copied out as a String because
            // the realm is closed in finally, possibly before the background dispatch runs.
            RealmResults<Group> resultsScore = resultsDesc.sort("boostedScore", Sort.DESCENDING);
            Group bestGroup = resultsScore.first();
            final String leadingPhoto = bestGroup.getImage().getPath();

            // Posts the suggestions notification directly with the count of new groups; on this
            // path notification stays null, so onCompleted returns null.
            dispatchSuggestionsNotification(size, leadingPhoto, piCompleted, firstCreatedAt);


            if(!suggestionsFound) {
               // no suggestions found, lets fall back to regular notification
               int imagesProcessedCount = progress.imagesIndexed;
               int imagesToProcessCount = progress.totalImages;

               NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, "roll_ongoing_channel")
                     .setContentTitle(res.getString(R.string.search_complete, String.valueOf(imagesProcessedCount), String.valueOf(imagesToProcessCount)))
                     .setContentText(res.getText(R.string.tap_to_see_results))
                     .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                     .setSmallIcon(R.drawable.notification_icon)
                     .setContentIntent(piCompleted)
                     .setTicker(context.getText(R.string.Settings_Suggested_Photos))
                     .setAutoCancel(true)
                     .setTimeoutAfter(5000); // 5 secs

               notification = notifBuilder.build();
            }

         } catch (IndexOutOfBoundsException boundsException) {
            // no new suggestions, nothing to notify about
         } catch(Throwable t) {
            // Any other failure is logged, and the method returns whatever notification was built,
            // which may be null.
            Log.w(TAG, "onCompleted", t);
         } finally {
            // realm is non-null only after Roll.get() returned, so this close covers every path
            // that opened it.
            if(realm != null) {
               realm.close();
            }
         }

         return notification;
      }

      return null;
   }

   /**
    * Shared launch intent: CLEAR_TOP closes activities above an existing MainActivity, and the
    * extras carry a Navigate route to "upload" with a tracking bundle marking a system-push launch
    * into the upload photo picker with notification type "suggestion", plus an isPush flag.
    */
   private static Intent baseIntent(Context context) {
      Intent notificationIntent = new Intent(context, MainActivity.class);
      notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      Traktor.app_launch trktr = Traktor.app_launch.with()
              .launch_type().system_push()
              .entry_screen().upload_photo_picker();

      final Bundle bundle = TraktorBundler.bundle(trktr
              .notification_type().value("suggestion")
      );

      notificationIntent.putExtras(Navigate.to("upload")
              .addTrackBundle(bundle)
              .build()
              .route());
      notificationIntent.putExtra("WebRequest.key.isPush", true);

      return notificationIntent;
   }

   /**
    * Returns only the largest non-zero unit, pluralized: 3,725,000 ms gives h=1, m=2, s=5 and so
    * the hours text for 1; 90,000 ms gives h=0, m=1 and the minutes text for 1; anything under
    * 1000 ms gives the seconds text for 0.
    */
   public static String prettyTime(long ms) {
      Resources r = App.the().getResources();
      int s = (int) (ms/1000)%60;
      int m = (int) (ms/(1000*60)%60);
      int h = (int) (ms/(1000*3600));

      if(h > 0) {
         return r.getQuantityString(R.plurals.hours_left, h, h);
      } else if(m > 0) {
         return r.getQuantityString(R.plurals.minutes_left, m, m);
      }

      return r.getQuantityString(R.plurals.seconds_left, s, s);
   }

   /**
    * Private preference file that holds only the suggestion watermark.
    */
   private static SharedPreferences prefs() {
      return App.the().getSharedPreferences("ongoing_notification_track", Context.MODE_PRIVATE);
   }

   private static void dispatchSuggestionsNotification(final int count,
                                                 final String filepath,
                                                 final PendingIntent pi,
                                                 final long latest) {
      // Picasso's synchronous get() may not run on the main thread, so a call from the UI thread
      // reposts itself with the same arguments to Threading.BG and returns.
      if(Threading.isUIThread()) {
         Threading.BG.post(new Runnable() {
            @Override
            public void run() {
               dispatchSuggestionsNotification(count, filepath, pi, latest);
            }
         });
         return;
      }

      final Context context = App.the();
      final Resources res = context.getResources();

      // A 420 dp square, center-cropped so the photo fills it without distortion.
      final int PX = Tools.dp2px(420);
      NotificationCompat.BigPictureStyle expandedView = new NotificationCompat.BigPictureStyle();
      expandedView.setSummaryText(res.getString(R.string.tap_to_see_results));
      // If loading fails with IOException or OutOfMemoryError, the error is logged and the
      // notification is still posted without a big picture.
      try {
         expandedView.bigPicture(Picasso.with(context).load(new File(filepath)).resize(PX, PX).centerCrop().tag(App.PICASSO_TAG).get());
      } catch (IOException e) {
         Log.e(TAG, "Failed to bigLargeIcon", e);
      } catch (OutOfMemoryError oom) {
         Log.e(TAG, "OutOfMemoryError. Failed to bigLargeIcon", oom);
      }

      Notification notification = new NotificationCompat.Builder(context, "roll_ongoing_channel")
              .setContentTitle(res.getQuantityString(R.plurals.new_suggestions_found, count, count))
              .setContentText(res.getText(R.string.tap_to_see_results))
              .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
              .setSmallIcon(R.drawable.notification_icon)
              .setContentIntent(pi)
              .setTicker(context.getText(R.string.Settings_Suggested_Photos))
              .setAutoCancel(true)
              .setStyle(expandedView)
              .build();

      NotificationManager mNotificationManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // The watermark is written only after notify returns, so if notify throws, which is
      // swallowed here, the same groups count again on the next completion.
      if(notification != null) {
         try {
            mNotificationManager.notify(SCAN_COMPLETE_NOTIFICATION_ID, notification);
            prefs().edit().putLong(KEY_LAST_SUGGESTION, latest).apply();
         } catch (Throwable ignore) {}
      }
   }
}
