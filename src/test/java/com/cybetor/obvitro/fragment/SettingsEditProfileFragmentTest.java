package com.cybetor.obvitro.fragment;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
/**
 * A full name changed in edit profile is saved on the server and in the account the app shows;
 * the about text keeps to its limit.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsEditProfileFragmentTest extends ApiTest {

    @Test
    public void aNewFullNameIsSaved() throws Exception {
        FragmentActivity activity = StartTest.host(new SettingsEditProfileFragment());
        ((EditText) activity.findViewById(R.id.settings_edit_profile_name)).setText("Anna Berg");
        activity.findViewById(R.id.menu_item_confirm_button).performClick();
        StartTest.await(() -> "Anna Berg".equals(App.the().account().user.fullname));
        assertEquals("Anna Berg", App.the().account().user.fullname);
        assertEquals("Anna Berg", ObviTro.path("/v2/users/me").with(App.the().account()).sync().json()
                .getJSONObject("user").getString("fullname"));
    }

    /** An about text pasted past its limit keeps its first 150 characters. */
    @Test
    public void aLongAboutIsCutAtItsLimit() throws Exception {
        FragmentActivity activity = StartTest.host(new SettingsEditProfileFragment());
        StringBuilder text = new StringBuilder();
        while (text.length() < 150) text.append("My photos of the sea and the hills. ");
        String about = text.substring(0, 150) + "!";
        EditText field = activity.findViewById(R.id.settings_edit_profile_about);
        field.setText(about);
        assertEquals(about.substring(0, 150), field.getText().toString());
    }
}
