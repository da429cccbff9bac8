/*
 * Tests the camera path into filtering, and the filter and frame that filtering hands to the
 * effect processing. filteringFromCamera logs in and opens the camera bar from the home, then
 * follows the started PhotoProcessStart. It plays the camera by writing a JPEG to the content URI
 * it was given, and builds PhotoFiltering from the forwarded intent. next presses Next, runs the
 * started EffectProcessorService by hand and returns the JSON upload spec from the Upload intent.
 * swipe sends a down and up touch pair to the preview, and jpeg makes the image bytes used
 * throughout.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.FileUtils;
import com.cybetor.obvitro.widgets.CoachmarkPhotofiltering;
import com.obvitro.filters.EffectProcessorService;
import com.obvitro.sdk.UploadSpec;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taking a photo from the camera bar, filtering it and handing it to the upload. */
@RunWith(RobolectricTestRunner.class)
public class PhotoProcessTest extends ApiTest {

    /**
     * Encodes a blank 40 by 30 RGB image as JPEG. Callers compare stored bytes with a fresh call,
     * so they rely on identical images encoding to identical bytes.
     */
    public static byte[] jpeg() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** The home's camera bar: open, camera button, answered by the device camera, which writes its photo through the given address. */
    private PhotoFiltering filteringFromCamera() throws Exception {
        ApiStub.reset();
        StartTest.logIn("anna", "secret1");
        Activity home = StartTest.launch();
        // The click debounce is cleared before each of the two clicks, so each click counts on its
        // own.
        Debounce.clear("click");
        home.findViewById(R.id.screen_layout_camera_layout_button_open).performClick();
        // Two seconds of looper time let the camera bar's opening play out before its camera
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Debounce.clear("click");
        home.findViewById(R.id.screen_layout_camera_layout_button_camera).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        ShadowActivity.IntentForResult process;
        // Other activities may be started for a result first; the loop skips them until it reaches
        // PhotoProcessStart.
        do process = shadowOf(home).getNextStartedActivityForResult();
        while (!PhotoProcessStart.class.getName().equals(process.intent.getComponent().getClassName()));
        assertEquals(PhotoProcessStart.class.getName(), process.intent.getComponent().getClassName());
        assertEquals(66, process.requestCode);

        // a device keeps one external storage; FileUtils holds the one of the test that loaded it
        ShadowEnvironment.setExternalStorageDirectory(FileUtils.getObviTroFolder().getParentFile().toPath());
        PhotoProcessStart start = Robolectric.buildActivity(PhotoProcessStart.class, process.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is handed a content URI to write into, not a file path.
        android.net.Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Writing through the resolver plays the camera's part; the spec's original file is later
        // compared with these bytes.
        try (OutputStream out = start.getContentResolver().openOutputStream(output)) {
            out.write(jpeg());
        }
        // The data intent is null, the way a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(start).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent filtering = shadowOf(start).getNextStartedActivity();
        // The filtering intent forwards the result and start finishes, so the later result reaches
        // whoever started the process.
        assertTrue((filtering.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(start.isFinishing());
        UploadSpec spec = (UploadSpec) filtering.getSerializableExtra("PhotoFiltering.key.spec");
        assertArrayEquals(jpeg(), Files.readAllBytes(new File(spec.originalFilename).toPath()));
        return Robolectric.buildActivity(PhotoFiltering.class, filtering).setup().get();
    }

    /** Runs the effect processing that Next started and returns the upload's spec. */
    private static JSONObject next(PhotoFiltering filtering) throws Exception {
        filtering.next();
        // Robolectric records started services without running them, so the effect processor is
        // built and started here with the recorded intent.
        Intent processing = shadowOf(filtering).getNextStartedService();
        Robolectric.buildService(EffectProcessorService.class, processing).create().startCommand(0, 1);
        Intent upload = shadowOf(filtering).getNextStartedActivity();
        assertEquals("com.cybetor.obvitro.Upload", upload.getComponent().getClassName());
        // The upload intent must carry photo source 1 in its nested bundle.
        assertEquals(1, upload.getBundleExtra("next_activity_extra_bundle").getInt("PhotoProcessStart.key.photoSource"));
        return new JSONObject(upload.getStringExtra("upload_spec"));
    }

    @Test
    public void normalFilterHandsTheCameraPhotoToTheUpload() throws Exception {
        JSONObject spec = next(filteringFromCamera());

        File filtered = new File(spec.getString("filteredFilename"));
        // Polls up to 100 times at 20 ms, about two seconds in all, since the filtered file may
        // appear after startCommand returns.
        for (int i = 0; i < 100 && !filtered.exists(); i++) Thread.sleep(20);
        // The normal filter must leave the bytes unchanged: the filtered file equals the camera
        // photo.
        assertArrayEquals(jpeg(), Files.readAllBytes(filtered.toPath()));
    }

    @Test
    public void swipesChooseTheNextFilterAndFrameAsTheCoachMarkShows() throws Exception {
        PhotoFiltering filtering = filteringFromCamera();
        // The coach mark goes from horizontal to vertical to off as each kind of swipe is done
        // once.
        assertEquals(CoachmarkPhotofiltering.HORIZONTAL, filtering.coachmark.currentMode());
        swipe(filtering, 500, 500, 100, 500);   // right to left: next filter
        assertEquals(CoachmarkPhotofiltering.VERTICAL, filtering.coachmark.currentMode());
        swipe(filtering, 500, 100, 500, 500);   // top to bottom: next frame
        assertEquals(CoachmarkPhotofiltering.OFF, filtering.coachmark.currentMode());

        filtering.next();
        Intent processing = shadowOf(filtering).getNextStartedService();
        // One horizontal swipe from the first filter must select boost_v3, and one vertical swipe
        // must select bround_frame_preview.
        assertEquals("boost_v3", processing.getStringExtra("EffectProcessorService.key.shader"));
        assertEquals("bround_frame_preview", processing.getStringExtra("EffectProcessorService.key.frame"));
    }

    @Test
    public void tryThisEditPreselectsTheEditsFilterAndFrame() throws Exception {
        File photo = new File(App.the().getCacheDir(), "mine.jpg");
        Files.write(photo.toPath(), jpeg());
        // An edit with one filter and one frame transformation; filtering must preselect both.
        com.obvitro.sdk.OpenEdit edit = new com.obvitro.sdk.OpenEdit(new JSONObject("{\"transformations\":["
                + "{\"type\":\"gotham_v3\",\"value\":0.5},{\"type\":\"grunge_frame_preview\",\"value\":1}]}"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Given a path, start goes straight on to filtering, and its next started activity is used
        // as the filtering intent.
        PhotoProcessStart start = Robolectric.buildActivity(PhotoProcessStart.class,
                PhotoProcessStart.getPhoto(home, 6, edit, photo.getPath(), false)).setup().get();
        PhotoFiltering filtering = Robolectric.buildActivity(PhotoFiltering.class, shadowOf(start).getNextStartedActivity()).setup().get();

        filtering.next();
        Intent processing = shadowOf(filtering).getNextStartedService();
        assertEquals("gotham_v3", processing.getStringExtra("EffectProcessorService.key.shader"));
        assertEquals("grunge_frame_preview", processing.getStringExtra("EffectProcessorService.key.frame"));
    }

    private static void swipe(PhotoFiltering filtering, float x0, float y0, float x1, float y1) {
        // A down at time 0 and an up at 10 ms at another point, with no moves in between, make the
        // gesture the preview must read as a swipe.
        filtering.preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        filtering.preview.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
