/*
 * Exercises the camera widget and CameraWidgetService without logging in. The first test writes
 * one JPEG, registers PhotoPickerTest.Media as the MediaStore provider, places a widget and
 * reports its size. It then runs every service start that this queued, and checks for the camera
 * button plus one thumbnail whose tap opens PhotoProcessStart with the file's path. The other two
 * tests call the service directly with resize and update intents built by addIntentExtras. They
 * read the size back from CameraWidgetServiceSharedPrefs, which is keyed by widget id and holds
 * height and width as JSON.
 */
package com.cybetor.obvitro.os;

import android.content.Context;
import android.content.Intent;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.PhotoPickerTest;
import com.cybetor.obvitro.PhotoProcessStart;
import com.cybetor.obvitro.PhotoProcessTest;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera widget: its button and recent thumbnails; sizes kept per widget (a batch update reuses them). */
@RunWith(RobolectricTestRunner.class)
public class CameraWidgetTest {

    @Test
    public void placedWidgetShowsTheCameraAndTheLatestPhotoWhichATapProcesses() throws Exception {
        // The static path is set here, and it is the same path the thumbnail tap must pass on at
        // the end of the test.
        PhotoPickerTest.photo = new File(App.the().getCacheDir(), "DCIM/widget.jpg");
        PhotoPickerTest.photo.getParentFile().mkdirs();
        Files.write(PhotoPickerTest.photo.toPath(), PhotoProcessTest.jpeg());
        Robolectric.setupContentProvider(PhotoPickerTest.Media.class, MediaStore.AUTHORITY);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(App.the()));
        int id = widgets.createWidget(CameraWidget.class, R.layout.cam_widget);
        Bundle size = new Bundle();   // the launcher's: 1 row of 3 columns
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        // Called directly, as the launcher would after placing or resizing the widget; the drawing
        // is expected to happen in the service starts this queues.
        new CameraWidget().onAppWidgetOptionsChanged(App.the(), AppWidgetManager.getInstance(App.the()), id, size);
        CameraWidgetService service = Robolectric.buildService(CameraWidgetService.class).create().get();
        // Takes each started-service intent in turn and runs it synchronously on this one service
        // instance, stopping when none is left, so the views are drawn before they are read.
        for (Intent update; (update = shadowOf(App.the()).getNextStartedService()) != null; ) service.onHandleIntent(update);

        ViewGroup root = (ViewGroup) widgets.getViewFor(id).findViewById(R.id.rootLayout);
        assertEquals(2, root.getChildCount());   // the camera button, one thumbnail
        // The tap goes to the hidden button of the second child, the thumbnail, not to the camera
        // button at index 0.
        root.getChildAt(1).findViewById(R.id.hidden_button).performClick();
        Intent process = shadowOf(App.the()).getNextStartedActivity();
        assertEquals(PhotoProcessStart.class.getName(), process.getComponent().getClassName());
        assertEquals(PhotoPickerTest.photo.getPath(), process.getStringExtra("PhotoProcessStart.key.path"));
    }

    @Test
    public void resizeIsKeptAndBatchUpdatesReuseIt() throws Exception {
        CameraWidgetService service = Robolectric.buildService(CameraWidgetService.class).create().get();
        Intent resize = new Intent();
        // This overload takes the widget id, then height, then width, so widget 1 is resized to 80
        // high and 160 wide; the array overload below marks a batch update of the listed ids.
        CameraWidgetService.addIntentExtras(resize, 1, 80, 160);
        service.onHandleIntent(resize);
        Intent batch = new Intent();
        CameraWidgetService.addIntentExtras(batch, new int[]{1});
        service.onHandleIntent(batch);

        // Widget ids are stored as string keys. If the resize had not been stored, getString would
        // return null and the JSONObject constructor would throw.
        JSONObject stored = new JSONObject(App.the().getSharedPreferences("CameraWidgetServiceSharedPrefs", Context.MODE_PRIVATE).getString("1", null));
        assertEquals(80, stored.getInt("height"));
        // The batch update carried no size, so these values can only come from the resize that was
        // stored earlier.
        assertEquals(160, stored.getInt("width"));
    }

    /** A resize still waiting when a later, undelayed update of another widget is done is applied too: the service stays for it. */
    @Test
    public void aWaitingResizeOutlivesALaterUpdate() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(App.the()));
        int resized = widgets.createWidget(CameraWidget.class, R.layout.cam_widget);
        int updated = widgets.createWidget(CameraWidget.class, R.layout.cam_widget);
        CameraWidgetService service = Robolectric.buildService(CameraWidgetService.class).create().get();
        Intent resize = new Intent();
        CameraWidgetService.addIntentExtras(resize, resized, 80, 160);
        // The dontDelay flag lets this update run at once, while the resize, sent without the
        // flag, waits.
        Intent update = new Intent().putExtra("WidgetUpdateIntentService.flag.dontDelay", true);
        CameraWidgetService.addIntentExtras(update, new int[]{updated});
        // Sent through onStartCommand rather than onHandleIntent, so the service's own scheduling
        // and self-stopping are in play, with start ids 1 and 2.
        service.onStartCommand(resize, 0, 1);
        service.onStartCommand(update, 0, 2);

        assertTrue(StartTest.await(() -> ((ViewGroup) widgets.getViewFor(updated).findViewById(R.id.rootLayout)).getChildCount() > 0));
        // After the undelayed update has drawn, a short pause gives the service time to stop
        // itself if it wrongly would; it must still be running because the resize is pending.
        Thread.sleep(100);
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Advancing the main looper by one second lets the delayed resize run. Its size must then
        // appear in the store, and only after that may the service stop itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(StartTest.await(() -> App.the().getSharedPreferences("CameraWidgetServiceSharedPrefs", Context.MODE_PRIVATE).contains(String.valueOf(resized))));
        assertTrue(StartTest.await(() -> shadowOf(service).isStoppedBySelf()));
    }
}
