package com.cybetor.obvitro;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.cybetor.obvitro.adapter.PhotofilteringAdapter;
import com.cybetor.obvitro.fragment.UnlockFilterDialogFragment;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiStub;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unlocking the locked filters by sharing, logged in as anna (facebook connected). */
@RunWith(RobolectricTestRunner.class)
public class FilterUnlockTest {

    @BeforeClass
    public static void startApi() {
        ApiStub.start();
    }

    @Before
    public void logIn() throws Exception {
        ApiStub.reset();
        App.the().setCurrentUser(Account.fromAPI(ObviTro.path("/v2/auth/login")
                .param("username", "anna").param("password", "secret1").post().sync().json(), null));
    }

    private static boolean unlockedOnServer() throws Exception {
        return ObviTro.path("/v2/auth/ok").with(App.the().account()).sync().json()
                .getJSONObject("settings").optBoolean("filters_unlocked");
    }

    @Test
    public void sharingUnlocksTheLockedFilters() throws Exception {
        assertTrue(PhotofilteringAdapter.filters(true, Tools.fileExists("PhotoFiltering.UnlockFilter")).get(18).data.equals("blocked"));
        FragmentActivity activity = Robolectric.buildActivity(FilterUnlockActivity.class).setup().get();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(UnlockFilterDialogFragment.TAG);
        assertNotNull(dialog);

        dialog.getView().findViewById(R.id.unlock_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.unlock_share).performClick();

        assertTrue(Tools.fileExists("PhotoFiltering.UnlockFilter"));
        for (int i = 0; i < 250 && !unlockedOnServer(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(unlockedOnServer());
        assertTrue(PhotofilteringAdapter.filters(true, Tools.fileExists("PhotoFiltering.UnlockFilter")).get(18).data.equals("fade_3"));
        assertTrue(Robolectric.buildActivity(FilterUnlockActivity.class).setup().get().isFinishing());
    }
}
