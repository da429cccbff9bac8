/*
 * Builds the contents of a home-screen camera widget: a camera button followed by thumbnails of
 * recent photos, each of which opens the photo flow for its file. An intent carries either an
 * array of widget ids, which are redrawn with their stored sizes, or a single id with new dp
 * dimensions, which are saved per widget as JSON in SharedPreferences for later redraws. For each
 * id, doTheJob reads the size, turns the width into a column count, fetches file names, decodes
 * each thumbnail synchronously with Picasso and pushes the RemoteViews to AppWidgetManager.
 * Cancellation is checked between these steps.
 */
package com.cybetor.obvitro.os;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.PhotoProcessStart;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.FileUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraWidgetService extends WidgetUpdateIntentService {

    /**
     * Used for a bulk refresh: onHandleIntent passes -1 sizes for every id in the array, so each
     * widget is redrawn with its saved or default dimensions.
     */
    public static void addIntentExtras(Intent intent, int[] appWidgetIds) {
        intent.putExtra("WidgetUpdateIntentService.key.appWidgetIds", appWidgetIds);
    }

    /**
     * A size of zero or less is not stored in the intent, so onHandleIntent reads -1 for it and
     * doTheJob falls back to the saved values.
     */
    public static void addIntentExtras(Intent intent, int appWidgetId, int heightInDp, int widthInDp) {
        intent.putExtra("WidgetUpdateIntentService.key.appWidgetId", appWidgetId);
        if (heightInDp > 0) intent.putExtra(KEY_HEIGHT, heightInDp);
        if (widthInDp > 0) intent.putExtra(KEY_WIDTH, widthInDp);
    }

    private static final String KEY_WIDTH = "CameraWidgetService.key.widthInDp";
    private static final String KEY_HEIGHT = "CameraWidgetService.key.heightInDp";
    private static final String SHARED_PREFS = "CameraWidgetServiceSharedPrefs";
    private static final String PREF_KEY_HEIGHT = "height";
    private static final String PREF_KEY_WIDTH = "width";
    private static final int DEFAULT_DP_HEIGHT = 40;
    private static final int DEFAULT_DP_WIDTH = 40;

    public CameraWidgetService() {
        super("CameraWidgetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent with no extras, or with neither id key, is dropped without updating any
        // widget.
        if (extras == null || !(extras.containsKey("WidgetUpdateIntentService.key.appWidgetId") || extras.containsKey("WidgetUpdateIntentService.key.appWidgetIds"))) return;
        // If both keys are present, the array wins and the single id with its sizes is ignored.
        if (extras.containsKey("WidgetUpdateIntentService.key.appWidgetIds")) {
            int[] array = extras.getIntArray("WidgetUpdateIntentService.key.appWidgetIds");
            for (int id : array) {
                doTheJob(id, -1, -1);
                // check if job is cancelled
                if (isCancelled(WHAT)) {
                    Log.d(this, "Cancelling group.");
                    return;
                }
            }
        } else {
            int id = extras.getInt("WidgetUpdateIntentService.key.appWidgetId");
            int heightDp = extras.getInt(KEY_HEIGHT, -1);
            int widthDp = extras.getInt(KEY_WIDTH, -1);
            doTheJob(id, heightDp, widthDp);
        }
    }

    private void doTheJob(int id, int heightDp, int widthDp) {
        Log.d(this, "Starting id = " + id);

        JSONObject properties = loadJson(id);
        if (properties == null) properties = new JSONObject();

        // Both sizes must be given to take effect; for example height 110 with width -1 makes both
        // come from the saved JSON, or 40 dp each if nothing is saved.
        if (heightDp == -1 || widthDp == -1) {
            heightDp = properties.optInt(PREF_KEY_HEIGHT, DEFAULT_DP_HEIGHT);
            widthDp = properties.optInt(PREF_KEY_WIDTH, DEFAULT_DP_WIDTH);
        } else {
            // save settings
            try {
                properties.put(PREF_KEY_HEIGHT, heightDp);
                properties.put(PREF_KEY_WIDTH, widthDp);
                // Persisting the new size lets a later bulk refresh, which carries no sizes,
                // redraw this widget at the same size.
                saveData(id, properties.toString());
            } catch (JSONException ignore) {
            }
        }

        // Example: width 250 dp gives 250 / 70 = 3 columns, and height 40 dp gives (40 + 10) / 70
        // = 0, raised to 1 row.
        int totalRows = convertDpToRows(heightDp);
        int totalCols = convertDpToColumns(widthDp);

        Log.d(this, "heightInDp = " + heightDp + "; widthInDp = " + widthDp);
        Log.d(this, "totalRows = " + totalRows + "; totalCols = " + totalCols);

        // first cancel-check
        if (isCancelled(id)) {
            Log.d(this, "Cancelling id " + id);
            return;
        }

        // 1. load images
        List<String> imageFilenames = FileUtils.getLastPhotosExcludeObviTroFolder(totalCols - 1);

        // second cancel-check
        if (isCancelled(id)) {
            Log.d(this, "Cancelling id " + id);
            return;
        }

        Log.d(this, "Found " + imageFilenames.size() + " images");

        // create the product RemoteViews
        RemoteViews views;
        views = new RemoteViews(getPackageName(), R.layout.cam_widget);
        // Clears the layout's own children so that only the button and thumbnails added below
        // appear.
        views.removeAllViews(R.id.rootLayout);

        // add camera button
        Intent intentToPend = PhotoProcessStart.getPhotoFromWidget(this, null);
        // The widget id is the request code, so each widget gets its own camera PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces the one from an earlier redraw.
        PendingIntent pi = PendingIntent.getActivity(this, id, intentToPend, PendingIntent.FLAG_CANCEL_CURRENT);
        RemoteViews buttonView = new RemoteViews(getPackageName(), R.layout.camera_widget_button);
        views.addView(R.id.rootLayout, buttonView);
        buttonView.setOnClickPendingIntent(R.id.hidden_button, pi);


        int side_px = getResources().getDimensionPixelSize(R.dimen.camera_widget_side);
        for (int i = 0; i < imageFilenames.size(); i++) {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.camera_widget_img);
            loadBitmap(remoteViews, R.id.img, imageFilenames.get(i), side_px);
            views.addView(R.id.rootLayout, remoteViews);

            // Thumbnail request codes start at id + 100, e.g. widget 5 gets 105, 106, ... for its
            // images.
            galleryPendingIntent(id + 100 + i, remoteViews, imageFilenames.get(i));
        }

        // third cancel-check
        if (isCancelled(id)) {
            Log.d(this, "Cancelling id " + id);
            return;
        }

        // A failed update is logged and not rethrown, so a bulk refresh goes on to the next id.
        try {
            // update the widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            appWidgetManager.updateAppWidget(id, views);
            Log.d(this, "Updated the widget id " + id);
        } catch (Exception e) {
            Log.e(this, "Failed to update the widget id " + id, e);
        }
    }

    /**
     * Returns null when nothing is stored for the id or the stored text is not valid JSON;
     * doTheJob then starts from an empty object and the defaults.
     */
    private JSONObject loadJson(int widgetId) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        String pref = prefs.getString(Integer.toString(widgetId), null);
        if (pref != null) {
            try {
                return new JSONObject(pref);
            } catch (JSONException ignore) {
            }
        }
        return null;
    }

    /**
     * Example: 60 dp gives 70 / 70 = 1 row, while 130 dp gives 140 / 70 = 2 rows.
     */
    private int convertDpToRows(int dpHeight) {
        // must always be at least one
        // add small tolerance 10dp
        return Math.max((int) ((dpHeight + 10.0f) / 70f), 1);
    }

    /**
     * Example: 139 dp gives 1 column and 140 dp gives 2; anything under 70 dp is raised to 1.
     */
    private int convertDpToColumns(int dpWidth) {
        // must always be at least one
        return Math.max((int) (dpWidth / 70f), 1);
    }

    private void galleryPendingIntent(int requestCode, RemoteViews iv, String filePath) {
        Intent intentToPend = PhotoProcessStart.getPhotoFromWidget(this, filePath);
        // The file path in the data keeps this PendingIntent apart from other widgets' intents
        // that happen to share the request code.
        intentToPend.setData(Uri.fromParts("camerawidget", filePath, null));
        PendingIntent pi = PendingIntent.getActivity(this, requestCode, intentToPend, PendingIntent.FLAG_CANCEL_CURRENT);
        iv.setOnClickPendingIntent(R.id.hidden_button, pi);
    }

    /**
     * Picasso's get() decodes on the calling thread into a maxSize square crop; on failure the
     * image view keeps no bitmap, but the caller still adds it with its click intent.
     */
    private void loadBitmap(RemoteViews views, int imgViewId, String filePath, int maxSize) {
        try {
            Log.v(this, "Decoding: " + filePath);
            Bitmap bmp = Picasso.with(App.the())
                    .load(new File(filePath))
                    .tag(App.PICASSO_TAG)
                    .config(App.BITMAP_CONFIG)
                    .resize(maxSize, maxSize)
                    .centerCrop()
                    .get();
            views.setImageViewBitmap(imgViewId, bmp);
        } catch (Exception e) {
            Log.e(this, "Failed to load bitmap", e);
        }
    }

    /**
     * Keyed by the decimal widget id, the same key loadJson reads; commit writes synchronously
     * before the method returns.
     */
    private void saveData(int widgetId, String data) {
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        prefs.edit().putString(Integer.toString(widgetId), data).commit();
    }
}
