/*
 * Checks that sharing from the unlock dialog unlocks the locked filters, both on the server and in
 * a filtering screen that is already open. A before-each log-in sets the account. The test writes
 * a small JPEG, opens PhotoFiltering on it and tries the locked entry at position 18. It then
 * follows the started FilterUnlockActivity through its dialog's yes and share buttons. Finally it
 * resumes the paused filtering screen to see that the entry has changed. unlockedOnServer reads
 * the flag from the settings of the auth check.
 */
package com.cybetor.obvitro;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cybetor.obvitro.fragment.UnlockFilterDialogFragment;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.UploadSpec;
import com.obvitro.stub.ApiTest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unlocking the locked filters by sharing, logged in as anna (facebook connected). */
@RunWith(RobolectricTestRunner.class)
public class FilterUnlockTest extends ApiTest {

    @Before
    public void logIn() throws Exception {
        StartTest.logIn("anna", "secret1");
    }

    /**
     * optBoolean yields false when the settings lack filters_unlocked, so a missing flag counts as
     * locked.
     */
    private static boolean unlockedOnServer() throws Exception {
        return ObviTro.path("/v2/auth/ok").with(App.the().account()).sync().json()
                .getJSONObject("settings").optBoolean("filters_unlocked");
    }

    @Test
    public void sharingUnlocksTheLockedFilters() throws Exception {
        UploadSpec spec = new UploadSpec();
        spec.originalFilename = new File(App.the().getCacheDir(), "locked.jpg").getPath();
        // An 8 by 6 all-black JPEG written with ImageIO gives PhotoFiltering a real image file to
        // open.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new File(spec.originalFilename));
        ActivityController<PhotoFiltering> filtering = Robolectric.buildActivity(PhotoFiltering.class,
                PhotoFiltering.getIntent(App.the(), spec, null)).setup();
        assertEquals("blocked", filtering.get().filterAdapter.entities.get(18).data);
        filtering.get().filterAdapter.trySelect(18);
        Intent unlock = shadowOf(filtering.get()).getNextStartedActivity();
        assertEquals(FilterUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        // Pausing the filtering screen here and resuming it after the unlock mimics leaving it for
        // the unlock screen and coming back. On return, entry 18 must show the unlocked filter
        // instead of blocked.
        filtering.pause();

        FragmentActivity activity = Robolectric.buildActivity(FilterUnlockActivity.class, unlock).setup().get();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(UnlockFilterDialogFragment.TAG);
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.unlock_yes).performClick();
        // Runs the work posted by the yes click before share is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.unlock_share).performClick();

        assertTrue(Tools.fileExists("PhotoFiltering.UnlockFilter"));
        assertTrue(StartTest.await(FilterUnlockTest::unlockedOnServer));
        filtering.resume();
        assertEquals("fade_3", filtering.get().filterAdapter.entities.get(18).data);
        // A fresh FilterUnlockActivity must finish at once after the unlock.
        assertTrue(Robolectric.buildActivity(FilterUnlockActivity.class).setup().get().isFinishing());
    }
}
