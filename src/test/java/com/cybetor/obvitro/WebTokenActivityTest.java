package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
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
        App.the().setCurrentUser(Account.fromAPI(ObviTro.path("/v2/auth/login")
                .param("username", "anna@example.com").param("password", "secret1").post().sync().json(), null));
        Activity news = Robolectric.buildActivity(Activity.class).setup().get();
        WebTokenActivity.launchUrl(news, Uri.parse("http://127.0.0.1/market?x=1"));
        Intent started = shadowOf(news).getNextStartedActivity();

        WebTokenActivity activity = Robolectric.buildActivity(WebTokenActivity.class, started).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(web).getLastLoadedUrl() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches("http://127.0.0.1/market\\?x=1&a=web-.+"));
    }
}
