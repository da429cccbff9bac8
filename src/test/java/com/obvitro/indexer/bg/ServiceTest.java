/*
 * Runs the background photo check end to end inside Robolectric. A single-colour JPEG is written
 * to DCIM, a provider registered under the MediaStore authority returns its path for any query,
 * and read-storage permission is granted. App.rollCheck then requests the indexer's Service.
 * Robolectric only records started services, so the test builds and starts that one by hand, then
 * waits until SuggestedPhotos lists one photo for u1. A second test starts Roll while marked
 * foreground and clears the flag before the service exists, then expects the ongoing notification
 * anyway.
 */
package com.obvitro.indexer.bg;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.StartTest;
import com.obvitro.ui.decorator.SuggestedPhotos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo check that the daily job and the scanning toggle run: the gallery's photo is indexed in the background and suggested. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceTest {

    @Test
    public void theRollCheckSuggestsTheGallerysPhoto() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File photo = new File(dir, "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Every query to the media authority, whatever its uri, columns or filter, gets a one-row
        // cursor with this path in the DATA column.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery(photo.getPath()));
        // Granted so that a check for READ_EXTERNAL_STORAGE passes when the photo check runs.
        shadowOf(App.the()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        App.rollCheck(false);
        Intent started = shadowOf(App.the()).getNextStartedService();
        assertEquals(Service.class.getName(), started.getComponent().getClassName());
        // create runs before startCommand, as the system would do, and startCommand passes flags 0
        // and start id 1.
        Robolectric.buildService(Service.class, started).create().startCommand(0, 1);

        // await returns whether its condition came true, so assertTrue fails the test if the
        // suggestion never appears. Each poll opens and closes its own Realm.
        assertTrue(StartTest.await(() -> {
            try (Realm realm = com.obvitro.indexer.Roll.get()) {
                return SuggestedPhotos.query(realm, "u1", true).size() == 1;
            }
        }));
    }

    /** A start made while no screen showed is answered with the notification, though a screen shows by the time the service is created. */
    @Test
    public void aForegroundStartIsAnsweredThoughTheAppCameToTheFront() throws Exception {
        // The flag is true only while Roll.start runs and is false again before the service is
        // built, so the expected notification must follow from the start itself.
        com.obvitro.indexer.Roll.setForeground(true);
        com.obvitro.indexer.Roll.start(App.the());
        com.obvitro.indexer.Roll.setForeground(false);
        // Idling the main looper runs anything Roll.start posted there, so the start intent is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Service service = Robolectric.buildService(Service.class, shadowOf(App.the()).getNextStartedService()).create().startCommand(0, 1).get();
        // Robolectric records the id passed to the service's last startForeground call, which must
        // be ONGOING_NOTIFICATION_ID.
        assertEquals(Service.ONGOING_NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
    }

    /** The device's media store, holding the one photo. */
    private static ContentProvider gallery(final String path) {
        return new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
                cursor.addRow(new Object[] {path});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String where, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        };
    }
}
