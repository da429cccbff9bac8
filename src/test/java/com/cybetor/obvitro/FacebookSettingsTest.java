package com.cybetor.obvitro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook sharing settings: the linked account's pages load and the chosen page is saved as the posting target. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSettingsTest extends ApiTest {

    @Test
    public void theChosenPageIsSavedOnTheServer() throws Exception {
        ApiStub.reset();
        StartTest.logIn("anna@example.com", "secret1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_sharing).performClick();
        settings.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.settings_sharing_facebook).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FacebookSettings.class.getName(), intent.getComponent().getClassName());

        // the pages button, once Facebook (an outside sign-in) granted the page permissions
        FacebookSettings facebook = Robolectric.buildActivity(FacebookSettings.class, intent).setup().get();
        facebook.getFacebookPages();
        StartTest.settle();
        intent = shadowOf(facebook).getNextStartedActivity();
        assertEquals(FacebookSettingsPages.class.getName(), intent.getComponent().getClassName());

        // the only page is chosen as the target when none posts yet; leaving the screen saves it,
        // also after a trip to another app (its state saved) and back
        Robolectric.buildActivity(FacebookSettingsPages.class, intent).setup().pause().stop().saveInstanceState(new Bundle())
                .restart().start().resume().pause().stop().destroy();
        assertTrue(StartTest.await(() -> ObviTro.path("/v2/users/me/facebookPages").with(App.the().account()).sync().json()
                .getJSONObject("services").getJSONObject("facebook").getJSONArray("managedPages").getJSONObject(0).getInt("posting") == 1));
    }
}
