/*
 * Tests the Instagram import flow end to end against the API behind ApiTest, and checks whether
 * the home's upsell decorator is added for each account. The import test signs in by posting to
 * the OAuth page over a real HTTP connection and hands the redirect back to the activity. It then
 * picks two grid items, submits them and checks on the API which files were imported. Last, it
 * sends the import-done broadcast and expects navigation to the own profile. The upsell test
 * compares the before-each account with a second account.
 */
package com.cybetor.obvitro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybetor.obvitro.fragment.InstagramImportingFrag;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.fragment.decorator.InstagramUpsellDecorator;
import com.cybetor.obvitro.notifications.RichNotificationHandler;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiTest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static com.cybetor.obvitro.StartTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Instagram import, logged in as anna (Instagram user "anna" of the stand-in, three pictures in pages of two). */
@RunWith(RobolectricTestRunner.class)
public class InstagramImportActivityTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
    }

    /** My photos' original file names; imported ones are "instagram-{id}". */
    private static JSONArray myImports() throws Exception {
        // Reads the file names of the account's photos; the tests search the JSON text for the
        // instagram- prefix.
        return ObviTro.path("/v2/photos/filenames").with(App.the().account()).sync().json().getJSONArray("items");
    }

    @Test
    public void choosingTwoPhotosImportsThoseTwo() throws Exception {
        InstagramImportActivity activity = Robolectric.buildActivity(InstagramImportActivity.class).setup().get();
        assertTrue(InstagramImportActivity.isInstagramEnabled());

        // "connect" opens Instagram's sign-in in the browser; the browser's answer comes back as the redirect
        activity.findViewById(R.id.btnConnect).performClick();
        String signIn = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(signIn.startsWith(System.getProperty("obvitro.instagram.url") + "/oauth/authorize/"));
        // Redirects are not followed, so the sign-in response's Location header, which holds the
        // redirect carrying the answer, stays readable.
        HttpURLConnection browser = (HttpURLConnection) new URL(signIn).openConnection();
        browser.setInstanceFollowRedirects(false);
        browser.setDoOutput(true);
        try (OutputStream out = browser.getOutputStream()) {
            // Posts the sign-in form and echoes the redirect_uri taken from the authorize URL,
            // URL-encoded.
            out.write(("username=anna&password=pw&redirect_uri=" + Uri.encode(Uri.parse(signIn).getQueryParameter("redirect_uri"))).getBytes("UTF-8"));
        }
        // The redirect reaches the already open activity as a VIEW intent through onNewIntent, the
        // way a browser's hand-back would arrive.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))));
        shadowOf(Looper.getMainLooper()).idle();

        // the grid pages in all three pictures (pages of two; + the loading footer), then pick the first two
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // Four adapter items means three pictures plus the loading footer. At least two laid-out
        // children are needed so that view holders exist for positions 0 and 1.
        await(() -> grid.getAdapter().getItemCount() == 4 && grid.getChildCount() >= 2);
        View first = grid.findViewHolderForAdapterPosition(0).itemView, second = grid.findViewHolderForAdapterPosition(1).itemView;
        first.performClick();
        second.performClick();
        assertTrue(activity.findViewById(R.id.submit_area).isEnabled());
        activity.findViewById(R.id.submit_area).performClick();

        // This wait only looks for some import to appear. The full list is then read once and
        // checked exactly: ig1 and ig2 must be present and ig3 absent.
        await(() -> myImports().toString().contains("instagram-"));
        shadowOf(Looper.getMainLooper()).idle();
        String imports = myImports().toString();
        assertTrue(imports, imports.contains("instagram-ig1") && imports.contains("instagram-ig2") && !imports.contains("instagram-ig3"));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof InstagramImportingFrag);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // the import-done push leads back to the own profile
        LocalBroadcastManager.getInstance(App.the()).sendBroadcast(new Intent(RichNotificationHandler.ACTION_INSTAGRAM_IMPORT_DONE));
        shadowOf(Looper.getMainLooper()).idle();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActionBarActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent's navigation bundle must carry the own_profile tag.
        assertEquals("own_profile", profile.getBundleExtra("NavigationIntent.key.navigationIntentBundle").getString("NavIntent.key.tag"));
    }

    @Test
    public void upsellIsAddedOnlyForAccountsOfferedTheImporter() throws Exception {
        Bundle home = new Bundle();
        InstagramUpsellDecorator.applyIfNecessary(home);
        // For the before-each account, the decorator class is added to the home bundle under the
        // decorator key.
        assertTrue(Decorator.getClassesByKey(home, "NavigationIntent.key.decorator").contains(InstagramUpsellDecorator.class));

        // After switching to the second account, applyIfNecessary must leave the fresh bundle with
        // no decorators at all.
        StartTest.logIn("ben", "secret2");
        home = new Bundle();
        InstagramUpsellDecorator.applyIfNecessary(home);
        assertTrue(Decorator.getClassesByKey(home, "NavigationIntent.key.decorator").isEmpty());
    }
}
