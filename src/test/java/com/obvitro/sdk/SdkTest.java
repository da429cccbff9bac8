/*
 * Runs the SDK's request classes under Robolectric, logged in as anna before each test. The first
 * test builds a BatchRequestManager and waits for it to fill its list. The second sends a raw
 * log-in POST with a wrong password and records every status that the app-wide queue reports to a
 * listener. Both tests poll with StartTest.await instead of blocking on a response.
 */
package com.obvitro.sdk;


import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.StartTest;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.stub.ApiTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cybetor.obvitro.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The request layer against the API stand-in, as the app's screens use it. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        StartTest.logIn("anna", "secret1");
    }

    @Test
    public void cardsFeedStoresTheFirstBatch() throws Exception {
        // Nothing below enqueues a request, so the await depends on the manager starting its load
        // once it is built.
        final BatchRequestManager cards = new BatchRequestManager(ObviTro.path("/v2/batch"), "SdkTest.cards");
        await(() -> !cards.list.isEmpty());

        Batch batch = cards.list.get(0);
        assertTrue(batch.generated > 0);
        assertFalse(batch.cards.items.isEmpty());
        assertFalse(batch.cards.items.get(0).type.isEmpty());
    }

    @Test
    public void refusedLoginReachesListenersAsFailureWithTheApiMessage() throws Exception {
        final List<Integer> statuses = new ArrayList<>();
        final Object[] result = new Object[1];
        // The listener records statuses in the order they arrive. The assertion below expects -1,
        // then 0, then 1, and keeps the last data, which is the result or the error.
        ObservableRequestQueue.Listener listener = (Request r, int status, Object data) -> {
            statuses.add(status);
            result[0] = data;
        };
        App.queue.registerListener(listener);
        MjolnirRequest request = ObviTro.path("/v2/auth/login").param("username", "anna")
                .param("password", "wrong").param("grant_type", "password").post().raw();
        App.queue.add(request);
        await(() -> statuses.contains(1));
        // Unregister before asserting, because the listener sits on the shared App.queue and would
        // otherwise keep recording requests from later tests.
        App.queue.unregisterListener(listener);

        assertEquals(java.util.Arrays.asList(-1, 0, 1), statuses);
        assertTrue(result[0] instanceof MjolnirRequest.ApiError);
        assertFalse(((Exception) result[0]).getMessage().startsWith("HTTP"));
        // A request that has finished, even one that failed, must no longer be in the queue's
        // ongoing set.
        assertFalse(App.queue.ongoing().contains(request));
    }
}
