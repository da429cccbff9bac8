/*
 * Runs the app's background tasks as the screens start them, logging in before each test, and
 * checks both sides: the local PhotoStorage or account state, and what the API returns when asked
 * again. Each task is started and then polled with StartTest.await until its result field is set,
 * so results are read only after the work ends. Several tests first push the photo into
 * PhotoStorage so the local effect can be seen. The last test drives XAuthThread through its two
 * sign-in steps and waits on its state instead of a result.
 */
package com.cybetor.obvitro.tasks;

import android.net.Uri;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.evernote.android.job.Job;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.Settings;
import com.obvitro.storage.Storage;
import com.obvitro.stub.ApiTest;

import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The background tasks as the screens start them, against the API stand-in, logged in as anna.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
    }

    private static Photo photo(String id) throws Exception {
        // A synchronous fetch made with the current account, so per-user fields such as liked
        // describe the logged-in user.
        return ObviTro.photo(id).with(App.the().account()).sync().objectOf(Photo.class);
    }

    @Test
    public void likeCountsOnceHereAndThere() throws Exception {
        Photo photo = photo("p4");
        int likes = photo.totalLikes;
        // Pushing the photo first is what lets the local count be checked before the request ends.
        PhotoStorage.getInstance().push(photo);

        EE_LikePhotoTask task = new EE_LikePhotoTask("p4", true, null);
        task.start(App.the());
        // Checked right after start and before waiting, so the local count must rise at once
        // rather than when the server answers.
        assertEquals(likes + 1, PhotoStorage.getInstance().get("p4").totalLikes);
        StartTest.await(() -> task.result != null);

        assertEquals(Job.Result.SUCCESS, task.result);
        // After success the count is still exactly one higher, not two, so the server's answer
        // does not add the like a second time.
        assertEquals(likes + 1, PhotoStorage.getInstance().get("p4").totalLikes);
        assertTrue(photo("p4").liked);
        assertEquals(likes + 1, photo("p4").totalLikes);
        // The likes list is opened in a transaction and loaded synchronously, so its ids are
        // current when checked.
        Storage.List saved = PhotoStorage.getInstance().likes().transaction();
        saved.loadSync();
        assertTrue(saved.ids().contains("p4"));
    }

    @Test
    public void aRefusedTaskReachesTheBusAsFailure() throws Exception {
        final List<EE_FollowTask> heard = new ArrayList<>();
        // An anonymous subscriber on the global bus collects every EE_FollowTask posted while the
        // task runs.
        Object listener = new Object() {
            @Subscribe
            public void on(EE_FollowTask task) {
                heard.add(task);
            }
        };
        App.the().getGlobalBus().register(listener);
        EE_FollowTask task = new EE_FollowTask("nobody", true);
        task.start(App.the());
        StartTest.await(() -> task.result != null);
        // Unregistered before the asserts, so the listener is removed even if an assertion fails.
        App.the().getGlobalBus().unregister(listener);

        assertEquals(Job.Result.FAILURE, task.result);
        // Exactly one post, and it is this same task object, so the failure is sent once and
        // carries the task itself.
        assertEquals(Collections.singletonList(task), heard);
    }

    @Test
    public void deletedPhotoIsGoneHereAndThere() throws Exception {
        PhotoStorage.getInstance().push(photo("p1"));
        EE_DeletePhotoTask task = new EE_DeletePhotoTask("p1");
        task.start();
        StartTest.await(() -> task.result != null);

        assertEquals(Job.Result.SUCCESS, task.result);
        // deletedPhotosId is read statically, so it still holds the id after the task has
        // finished.
        assertTrue(EE_DeletePhotoTask.deletedPhotosId.contains("p1"));
        assertNull(PhotoStorage.getInstance().get("p1"));
        // The sync fetch must now fail with MjolnirRequest.ApiError carrying status 404; reaching
        // fail() means the photo still exists on the server.
        try {
            photo("p1");
            fail();
        } catch (MjolnirRequest.ApiError e) {
            assertEquals(404, e.networkResponse.statusCode);
        }
    }

    @Test
    public void sentCommentTakesThePlaceOfTheLocalOne() throws Exception {
        PhotoStorage.getInstance().push(photo("p1"));
        EE_SendCommentTask task = new EE_SendCommentTask("p1", "nice light");
        task.start(App.the());
        // Read before waiting: the comment appears locally at once, with an id that starts with
        // TEMP_PREFIX.
        Comment local = PhotoStorage.getInstance().get("p1").comments.items.get(0);
        assertTrue(local.id.startsWith(EE_SendCommentTask.TEMP_PREFIX));
        StartTest.await(() -> task.result != null);

        Comment sent = PhotoStorage.getInstance().get("p1").comments.items.get(0);
        assertEquals("nice light", sent.message);
        assertFalse(sent.id.startsWith(EE_SendCommentTask.TEMP_PREFIX));
        // The temporary comment is gone from the list, so the message is not shown twice.
        assertFalse(PhotoStorage.getInstance().get("p1").comments.items.contains(local));
    }

    @Test
    public void settingsGoOutByFlagName() throws Exception {
        Settings in = App.the().account().settings;
        // One flag is flipped from its current value and another is forced to true, so the check
        // holds whatever settings the account starts with.
        JSONObject changed = in.toJSON().put("push_photo_like", !in.toJSON().optBoolean("push_photo_like"))
                .put("show_nsfw_content", true);
        EE_SettingsTask task = new EE_SettingsTask(in, Settings.fromJSON(changed));
        task.start(App.the());
        StartTest.await(() -> task.result != null);

        // Read back from /v2/auth/ok, whose settings object uses the same flag names that toJSON
        // writes.
        JSONObject server = ObviTro.path("/v2/auth/ok").with(App.the().account()).sync().json().getJSONObject("settings");
        assertEquals(changed.optBoolean("push_photo_like"), server.optBoolean("push_photo_like"));
        assertTrue(server.optBoolean("show_nsfw_content"));
    }

    @Test
    public void flickrIsLinkedThroughItsSignIn() throws Exception {
        XAuthThread flickr = XAuthThread.get(5, null);
        // First step: the thread fetches the sign-in URL and finishes with that URL as its
        // response.
        flickr.startGetUrl();
        awaitState(flickr);
        // The response is parsed as the signed-in redirect URI, and its oauth_token and
        // oauth_verifier query values feed the second step.
        Uri signedIn = Uri.parse(flickr.getResponse());
        flickr.restartFlickr(signedIn.getQueryParameter("oauth_token"), signedIn.getQueryParameter("oauth_verifier"));
        awaitState(flickr);

        assertEquals(XAuthThread.SUCCESS, flickr.getState());
        // Both the local account and the server must report flickr as active after the second
        // step.
        assertEquals("active", App.the().account().services.flickr.status);
        JSONObject services = ObviTro.path("/v2/auth/ok").with(App.the().account()).sync().json().getJSONObject("services");
        assertEquals("active", services.getJSONObject("flickr").getString("status"));
    }

    /**
     * Polls every 20 ms while the thread is CREATED or RUNNING, for at most 10 seconds. It returns
     * quietly on timeout, so the state assertion that follows is what fails.
     */
    private static void awaitState(XAuthThread thread) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while ((thread.getState() == XAuthThread.CREATED || thread.getState() == XAuthThread.RUNNING) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}
