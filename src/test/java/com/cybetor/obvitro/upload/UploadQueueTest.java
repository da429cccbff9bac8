/*
 * Drives the upload queue end to end. A draft or a profile picture is written into UploadStorage,
 * runQueue runs one UploadService pass on the test thread and drains the main looper, and the
 * result is read back from the API with the logged-in account. draft() writes a small real JPEG,
 * records it as a draft and saves an UploadSpec with a description and one tagged person. Tests
 * compare the photo list length before and after the pass, so they hold whatever photos the
 * account already has.
 */
package com.cybetor.obvitro.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.StartTest;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.UploadSpec;
import com.obvitro.stub.ApiTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upload queue against the API stand-in, logged in as anna. */
@RunWith(RobolectricTestRunner.class)
public class UploadQueueTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        // Logs in with a nickname rather than an e-mail address, unlike the other test classes.
        StartTest.logIn("anna", "secret1");
    }

    private static long draft(String description) throws Exception {
        File file = new File(App.the().getCacheDir(), "harbour.jpg");
        // A real JPEG file is written so the upload has image bytes to send; its pixels are blank.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
        long id = UploadStorage.newDraft(file.getPath());
        UploadSpec spec = new UploadSpec();
        // Both file names point at the same file, so there is no separate filtered copy.
        spec.filteredFilename = spec.originalFilename = file.getPath();
        spec.description = description;
        spec.people.add("ben");
        // The long id from newDraft is passed as a string when the spec is saved.
        UploadStorage.saveDraft(String.valueOf(id), spec.toJSON());
        return id;
    }

    private static JSONArray myPhotos() throws Exception {
        return ObviTro.path("/v2/users/me/photos").with(App.the().account()).sync().json()
                .getJSONObject("photos").getJSONArray("items");
    }

    private static void runQueue() {
        // onHandleIntent is called directly with an empty intent, so one pass runs on this thread.
        // The main looper is then idled so that posted work, such as the upload broadcast, reaches
        // its listeners.
        Robolectric.buildService(UploadService.class).create().get().onHandleIntent(new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queuedDraftIsUploadedAndBroadcast() throws Exception {
        final List<Photo> uploaded = new ArrayList<Photo>();
        UploadHandler.registerUploadListener(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Each broadcast carries the uploaded Photo as a serializable extra under the
                // NavIntent photo key.
                uploaded.add((Photo) intent.getSerializableExtra("NavIntent.key.photo"));
            }
        });
        int before = myPhotos().length();
        draft("Harbour at dusk");

        runQueue();

        JSONArray photos = myPhotos();
        assertEquals(before + 1, photos.length());
        // Index 0 is taken as the new photo, so this test relies on the API listing the account's
        // photos newest first.
        JSONObject newest = photos.getJSONObject(0);
        assertEquals("Harbour at dusk", newest.getString("description"));
        // The nickname stored in spec.people must come back as the first tagged person of the
        // uploaded photo.
        assertEquals("ben", newest.getJSONObject("people").getJSONArray("items").getJSONObject(0).getString("nickname"));
        assertEquals(1, uploaded.size());
        assertEquals(newest.getString("id"), uploaded.get(0).id);
        // A successful pass leaves nothing pending in UploadStorage.
        assertTrue(UploadStorage.pending().isEmpty());
    }

    @Test
    public void cancelledDraftIsNotUploaded() throws Exception {
        int before = myPhotos().length();
        // Cancelled right after it is queued, before any pass runs, so the count must stay the
        // same.
        UploadService.cancel(String.valueOf(draft("never")));

        runQueue();

        assertEquals(before, myPhotos().length());
    }

    @Test
    public void profilePictureIsUploadedAndKept() throws Exception {
        File picture = new File(App.the().getCacheDir(), "me.jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(20, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        String before = App.the().account().user.thumbUrl;
        // The picture is queued through UploadStorage like a draft, and the runQueue pass below
        // uploads it.
        UploadStorage.newProfilePic(picture.getPath());

        runQueue();

        String thumbUrl = ObviTro.path("/v2/users/me").with(App.the().account()).sync().json().getJSONObject("user").getString("thumbUrl");
        // The server's thumbnail URL must have changed, and the local account must now hold that
        // same new value.
        assertTrue(!thumbUrl.equals(before));
        assertEquals(thumbUrl, App.the().account().user.thumbUrl);
    }
}
