package com.cybetor.obvitro.os;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Runs while a camera widget is on the home screen (CameraWidget.onEnabled/onDisabled) and has
 * the widgets show the recent photos again whenever the device's photos change.
 */
public class CameraRollService extends Service {

    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override public void onChange(boolean selfChange) {
            int[] ids = AppWidgetManager.getInstance(CameraRollService.this)
                    .getAppWidgetIds(new ComponentName(CameraRollService.this, CameraWidget.class));
            if (ids.length == 0) return;
            Intent update = new Intent(CameraRollService.this, CameraWidgetService.class);
            CameraWidgetService.addIntentExtras(update, ids);
            startService(update);
        }
    };

    @Override public void onCreate() {
        super.onCreate();
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }
}
