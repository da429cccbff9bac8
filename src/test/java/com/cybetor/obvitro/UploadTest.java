/*
 * Tests the upload screen against the local API stub. open writes the file into the cache and
 * builds Upload as if filtering had just produced it. approve types the caption and presses
 * upload. send also checks that the screen finished OK, destroys it and runs the UploadService it
 * queued, so the photo is really posted. Results are read back through the API, and newest takes
 * item 0 of the account's photos as the latest upload.
 */
package com.cybetor.obvitro;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cybetor.obvitro.fragment.VenuePicker;
import com.cybetor.obvitro.upload.UploadService;
import com.cybetor.obvitro.upload.UploadStorage;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.UploadSpec;
import com.obvitro.stub.ApiTest;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composing the upload (caption, venue) and approving it, logged in as anna. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        // Logging in also clears the static storage singletons, so no test sees cached data from
        // the previous one.
        StartTest.logIn("anna", "secret1");
    }

    /** The upload screen as the filtering hands it the photo file, and the photo process's extras (the album or mission it started from). */
    private static ActivityController<Upload> open(String name, byte[] content, Bundle extras) throws Exception {
        File file = new File(App.the().getCacheDir(), name);
        Files.write(file.toPath(), content);
        UploadSpec spec = new UploadSpec();
        // Both names point at the one written file, so the upload sends exactly these bytes.
        spec.originalFilename = spec.filteredFilename = file.getPath();
        ActivityController<Upload> upload = Robolectric.buildActivity(Upload.class, Upload.getUploadIntent(App.the(), spec, extras)).setup();
        // One second of looper time lets the screen reach its starting page. The check expects the
        // caption page at index 1, with the venue page at 0.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, upload.get().pager.getCurrentItem());
        return upload;
    }

    private static void approve(Upload upload, String caption) {
        // append keeps text already in the field, such as an album's tag chip, and adds the
        // caption after it.
        View page = upload.accessFragment(1).getView();
        ((EditText) page.findViewById(R.id.caption)).append(caption);
        page.findViewById(R.id.photo_upload_upload_button).performClick();
    }

    private static JSONObject newest() throws Exception {
        return ObviTro.path("/v2/users/me/photos").with(App.the().account()).sync().json()
                .getJSONObject("photos").getJSONArray("items").getJSONObject(0);
    }

    @Test
    public void captionAndVenueAreUploadedAndShowInTheProfile() throws Exception {
        ActivityController<Upload> screen = open("harbour.jpg", PhotoProcessTest.jpeg(), new Bundle());
        Upload upload = screen.get();
        // the venue page: the device's location, then a search the stand-in answers
        shadowOf(App.the()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        upload.navigateToPage(0);
        VenuePicker venues = (VenuePicker) upload.accessFragment(0);
        venues.currentLocation = new Location("gps");
        venues.currentLocation.setLatitude(59.9);
        venues.currentLocation.setLongitude(10.74);
        ((SearchView) venues.getView().findViewById(R.id.search)).setQuery("cafe", true);
        StartTest.settle();
        ListView list = (ListView) venues.getView().findViewById(R.id.venue_list);
        list.performItemClick(null, 0, 0);
        assertEquals(1, upload.pager.getCurrentItem());

        send(screen, "Coffee by the water");
        // A chosen venue leaves noLocation at "0". The uploaded photo's first album then carries
        // the venue's name.
        assertEquals("0", upload.specs().noLocation);
        assertTrue(StartTest.await(() -> "Coffee by the water".equals(newest().getString("description"))));
        JSONObject newest = newest();
        assertEquals("Harbour Cafe", newest.getJSONObject("albums").getJSONArray("items").getJSONObject(0).getString("name"));
    }

    /** Started from an album, the caption holds the album's chip: the photo joins that album, and its file is known as uploaded. */
    @Test
    public void anUploadFromAnAlbumShowsInThatAlbum() throws Exception {
        Bundle fromAlbum = new Bundle();
        // The album extra is the album's JSON as a string, fetched from the API, just as the photo
        // process passes where it started from.
        fromAlbum.putString("PhotoProcessStart.key.album", ObviTro.path("/v2/albums/a4").sync().json().getJSONObject("album").toString());
        ActivityController<Upload> screen = open("fjord.jpg", PhotoProcessTest.jpeg(), fromAlbum);
        send(screen, "Evening");

        // The expected description is the album's tag chip followed by the typed caption.
        assertTrue(StartTest.await(() -> "#bluehour Evening".equals(newest().getString("description"))));
        String id = newest().getString("id");
        assertEquals(id, ObviTro.path("/v2/albums/a4/photos").sync().json().getJSONObject("photos").getJSONArray("items").getJSONObject(0).getString("id"));
        // The filenames endpoint pairs uploaded ids with their original paths, so its first entry
        // must hold this id and the cache file's path.
        JSONObject uploaded = ObviTro.path("/v2/photos/filenames").with(App.the().account()).sync().json().getJSONArray("items").getJSONObject(0);
        assertEquals(id, uploaded.getString("id"));
        assertEquals(new File(App.the().getCacheDir(), "fjord.jpg").getPath(), uploaded.getString("originalFilename"));
    }

    /** A space typed before a tag that is being written keeps the tag and the space. */
    @Test
    public void aSpaceTypedBeforeATagKeepsTheTag() throws Exception {
        ActivityController<Upload> screen = open("sun.jpg", PhotoProcessTest.jpeg(), new Bundle());
        EditText caption = screen.get().accessFragment(1).getView().findViewById(R.id.caption);
        caption.append("#");
        caption.append("sun");
        // The space goes in front after the tag is complete. Idling lets text watchers run before
        // the result is checked.
        caption.getText().insert(0, " ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" #sun", caption.getText().toString());
    }

    /** Approves the caption and runs the upload queue that the approval starts. */
    private static void send(ActivityController<Upload> screen, String caption) throws Exception {
        Upload upload = screen.get();
        approve(upload, caption);
        assertTrue(upload.isFinishing());
        assertEquals(Upload.RESULT_OK, shadowOf(upload).getResultCode());
        // The screen is destroyed before the service runs, so the upload rests only on the started
        // service intent and what it queued.
        screen.pause().stop().destroy();
        Intent queue = shadowOf(App.the()).getNextStartedService();
        assertEquals(UploadService.class.getName(), queue.getComponent().getClassName());
        Robolectric.buildService(UploadService.class, queue).create().startCommand(0, 1);
    }

    @Test
    public void rawAndTooBigFilesAreRefused() throws Exception {
        // The bytes are still a JPEG, so the refusal comes from the .dng name, not the content.
        Upload raw = open("shot.dng", PhotoProcessTest.jpeg(), new Bundle()).get();
        approve(raw, "raw");
        assertEquals(App.the().getString(R.string.raw_format_unsupported), ShadowToast.getTextOfLatestToast());
        assertFalse(raw.isFinishing());

        byte[] big = new byte[1];
        Upload large = open("large.jpg", big, new Bundle()).get();
        // The one-byte file is grown in place to exactly MAX_UPLOAD_SIZE and is refused, so a file
        // of that size already counts as too big.
        try (RandomAccessFile f = new RandomAccessFile(large.specs().filteredFilename, "rw")) {
            f.setLength(Upload.MAX_UPLOAD_SIZE);
        }
        approve(large, "big");
        assertEquals(App.the().getString(R.string.file_too_big), ShadowToast.getTextOfLatestToast());
        assertFalse(large.isFinishing());
        // Neither refusal queued anything for upload.
        assertTrue(UploadStorage.pending().isEmpty());
    }
}
