package com.cybetor.obvitro.fragment;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.obvitro.sdk.Account;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiStub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A full name changed in edit profile is saved on the server and in the account the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsEditProfileFragmentTest {

    @BeforeClass
    public static void startApi() {
        ApiStub.start();
    }

    @Test
    public void aNewFullNameIsSaved() throws Exception {
        ApiStub.reset();
        App.the().setCurrentUser(Account.fromAPI(ObviTro.path("/v2/auth/login")
                .param("username", "anna@example.com").param("password", "secret1")
                .post().sync().json(), null));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(R.layout.activity_generic_toolbar_content);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.content, new SettingsEditProfileFragment()).commitNow();

        ((EditText) activity.findViewById(R.id.settings_edit_profile_name)).setText("Anna Berg");
        activity.findViewById(R.id.menu_item_confirm_button).performClick();
        for (long end = System.currentTimeMillis() + 10000;
             !"Anna Berg".equals(App.the().account().user.fullname) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Anna Berg", App.the().account().user.fullname);
        assertEquals("Anna Berg", ObviTro.path("/v2/users/me").with(App.the().account()).sync().json()
                .getJSONObject("user").getString("fullname"));
    }
}
