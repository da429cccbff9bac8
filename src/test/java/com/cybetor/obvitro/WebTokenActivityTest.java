/*
 * Checks that launchUrl hands a link to WebTokenActivity, which loads it with an a= token
 * parameter added after the link's own query. This class does not extend ApiTest, so it starts the
 * API stub itself before logging in.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvitro.stub.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A news link opens its web page signed in, with a web token of the API. */
@RunWith(RobolectricTestRunner.class)
public class WebTokenActivityTest {

    @Test
    public void newsLinkLoadsWithWebToken() throws Exception {
        ApiStub.start();
        StartTest.logIn("anna@example.com", "secret1");
        Activity news = Robolectric.buildActivity(Activity.class).setup().get();
        WebTokenActivity.launchUrl(news, Uri.parse("http://127.0.0.1/market?x=1"));
        Intent started = shadowOf(news).getNextStartedActivity();

        WebTokenActivity activity = Robolectric.buildActivity(WebTokenActivity.class, started).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
        // The URL is polled because loading waits for the token request. The assertion message
        // prints the loaded URL if the pattern fails.
        StartTest.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches("http://127.0.0.1/market\\?x=1&a=web-.+"));
    }
}
