/*
 * Exercises the on-device photo indexer. setUp initializes Roll and writes a 320 by 240 gradient
 * JPEG into DCIM. index runs SingleThreadIndexer on that one path in a worker thread and returns
 * its IndexProgress, and the tests then read the Realm from Roll.get through SuggestedPhotos.
 * Native graphics mode makes bitmap drawing and JPEG encoding real, so the indexer reads actual
 * pixels. The foreground test drives RollForegroundMode's activity callbacks and idles the main
 * looper by set amounts to check the 500 ms delay.
 */
package com.obvitro.indexer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.cybetor.obvitro.App;
import com.obvitro.indexer.model.Group;
import com.obvitro.indexer.model.Image;
import com.obvitro.indexer.model.Marker;
import com.obvitro.indexer.tf.SingleThreadIndexer;
import com.obvitro.indexer.utils.IndexProgress;
import com.obvitro.indexer.utils.RollForegroundMode;
import com.obvitro.ui.decorator.SuggestedPhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RollTest {

    /**
     * Path of the JPEG written in setUp; index passes it to the indexer and the tests match Image
     * rows by it.
     */
    private String photo;

    @Before
    public void setUp() throws Exception {
        Roll.init(App.the(), null);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, "sunset.jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 320, 240, Color.RED, Color.BLUE, Shader.TileMode.CLAMP));
        new Canvas(bitmap).drawRect(0, 0, 320, 240, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 JPEG. try-with-resources closes the stream, so the file is complete
            // before any test indexes it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photo = file.getPath();
    }

    /** Runs a pass of the indexer, off the main thread as the service does. */
    private IndexProgress index() throws Exception {
        // Holds either the IndexProgress or the Throwable from the worker, so one reference
        // carries both outcomes back to the test thread.
        final AtomicReference<Object> result = new AtomicReference<>();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(new SingleThreadIndexer().run(App.the(), Collections.singletonList(photo)));
                } catch (Throwable e) {
                    result.set(e);
                }
            }
        });
        t.start();
        // Waits at most 30000 ms, that is 30 s, for the pass to finish.
        t.join(30000);
        // A failure in the worker is rethrown on the test thread as an AssertionError, with the
        // original as its cause.
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        return (IndexProgress) result.get();
    }

    /** The indexer scores a photo on the device and the suggestions hold it. */
    @Test
    public void scannedPhotoIsSuggested() throws Exception {
        IndexProgress progress = index();
        // COMPLETED with exactly one image indexed matches the single path that was passed in.
        assertEquals(IndexProgress.COMPLETED, progress.state);
        assertEquals(1, progress.imagesIndexed);

        try (Realm realm = Roll.get()) {
            // Asks for user u1's suggestions; every query in these tests passes true as the third
            // argument.
            RealmResults<Group> suggested = SuggestedPhotos.query(realm, "u1", true);
            assertEquals(1, suggested.size());
            Image image = suggested.first().getImage();
            assertEquals(photo, image.getPath());
            assertTrue(image.getAestheticScore() > 0);
            // the upload of the photo takes its score along
            assertEquals(image.getAestheticScore(), com.obvitro.upload.model.UMOVision.Companion.from(photo, "draft1").getAestheticScore(), 0f);
        }
        // a second pass skips the photo, already indexed
        assertEquals(1, index().imagesIndexed);
    }

    /** The indexer goes to the foreground (its notification) only 500 ms after the app's last screen stopped. */
    @Test
    public void foregroundAfterLastScreenStops() {
        // The handler on the main looper carries the delayed switch, so nothing happens until the
        // looper is idled.
        RollForegroundMode mode = new RollForegroundMode(new Handler(Looper.getMainLooper()));
        Activity a = Robolectric.buildActivity(Activity.class).get();
        mode.onActivityCreated(a, null);
        mode.onActivityStarted(a);
        assertFalse(Roll.isForeground());
        // Stopping the only started activity leaves no screen showing, which starts the 500 ms
        // countdown.
        mode.onActivityStopped(a);
        // After 400 ms the delay has not run out yet; the next 100 ms brings the total to 500 and
        // the delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(Roll.isForeground());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(Roll.isForeground());
    }

    /** A photo the user uploaded is no longer suggested to them, but still to others. */
    @Test
    public void uploadedPhotoIsNotSuggested() throws Exception {
        // Indexes the photo first so that an Image row for its path exists to be marked.
        index();
        try (Realm realm = Roll.get()) {
            // Realm objects can change only inside a write transaction, so the marker is attached
            // between beginTransaction and commitTransaction.
            realm.beginTransaction();
            Image image = realm.where(Image.class).equalTo("path", photo).findFirst();
            Marker marker = new Marker();
            // The marker names u1 as owner, so only u1's suggestions drop the photo while u2's
            // still hold it.
            marker.setReasonOwner("uploaded", "u1");
            image.setMarkers(new RealmList<>(Collections.singletonList(marker)));
            realm.commitTransaction();

            assertEquals(0, SuggestedPhotos.query(realm, "u1", true).size());
            assertEquals(1, SuggestedPhotos.query(realm, "u2", true).size());
        }
    }
}
