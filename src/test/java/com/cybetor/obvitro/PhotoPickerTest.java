/*
 * Follows a photo from the first-photo prompt, through the picker and the photo process, and back
 * to the home. Media is a content provider registered for the media store authority. It answers
 * every query with one row holding the path in the static photo field, so the picker's index sees
 * exactly one device photo. The test writes that file, grants storage reading and opens the prompt
 * from the router's firstPhoto output. It then runs the index service by hand, taps the grid's
 * item and feeds the picker a success result from the process.
 */
package com.cybetor.obvitro;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.photopicker.IndexService;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;
import com.obvitro.router.Router;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker over the device's photos (the metadata index). */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest extends ApiTest {

    /** The device's media store: one photo taken now, this file. */
    public static File photo;

    /**
     * Only query gives an answer. It ignores its arguments and returns a single DATA column
     * holding the path of photo, so photo must be set before any query runs. The write methods
     * change nothing.
     */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{photo.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The first-photo prompt's upload button opens the picker; a tapped photo goes to the photo process, whose upload's result turns the picker to the home. */
    @Test
    public void firstPhotoPromptsUploadListsTheDevicePhotosAndATapProcessesOneWhoseUploadEndsOnTheHome() throws Exception {
        ApiStub.reset();
        // photo is set before the provider is registered, because query reads it on every call.
        photo = new File(App.the().getCacheDir(), "DCIM/fjord.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), PhotoProcessTest.jpeg());
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        StartTest.logIn("anna", "secret1");
        shadowOf(App.the()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent firstPhoto = new Intent(App.the(), TranslucentActivity.class).putExtras(Router.from(App.the()).outputFor("firstPhoto"));
        Activity prompt = Robolectric.buildActivity(TranslucentActivity.class, firstPhoto).setup().get();
        prompt.findViewById(R.id.btnConnect).performClick();
        StartTest.settle();
        Intent open = shadowOf(prompt).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), open.getComponent().getClassName());
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Robolectric only records started services, so IndexService is built and started by hand
        // with the recorded intent.
        Intent index = shadowOf(App.the()).getNextStartedService();
        assertEquals(IndexService.class.getName(), index.getComponent().getClassName());
        Robolectric.buildService(IndexService.class, index).create().startCommand(0, 1);

        final RecyclerView grid = (RecyclerView) picker.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.recycler);
        // Waits for a grid item with the root id, the one indexed photo, before tapping it.
        assertTrue(StartTest.await(() -> grid.findViewById(R.id.root) != null));
        grid.findViewById(R.id.root).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult process = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PhotoProcessStart.class.getName(), process.intent.getComponent().getClassName());
        // The process must be started for a result with request code 66 and carry the tapped
        // file's path.
        assertEquals(66, process.requestCode);
        assertEquals(photo.getPath(), process.intent.getStringExtra("PhotoProcessStart.key.path"));

        // A RESULT_OK from the process is what moves the picker on to the home.
        shadowOf(picker).receiveResult(process.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the picker's screen leaves with its animation
        // The content fragment's navigation type must equal the one in the bundle from
        // getFantasticFour.
        assertEquals(NavigationIntent.getFantasticFour().getInt("NavIntent.key.type"),
                picker.getSupportFragmentManager().findFragmentById(R.id.content).getArguments().getInt("NavIntent.key.type"));
    }
}
