package com.cybetor.obvitro.fragment.decorator.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActionBarActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.obvitro.sdk.ObviTro;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own profile's edit icon in the home opens edit profile; a new name is saved on the server and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsEditProfileDecoratorTest extends ApiTest {

    @Test
    public void aNameChangedFromTheOwnProfileIsSaved() throws Exception {
        ApiStub.reset();
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartTest.first(home.findViewById(R.id.profile_toolbar), ImageButton.class).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();

        Activity edit = Robolectric.buildActivity(MainActionBarActivity.class, intent).setup().get();
        StartTest.settle();
        EditText name = StartTest.first(edit.findViewById(R.id.content), EditText.class);
        assertEquals("Anna Berg", name.getText().toString());
        name.setText("Anna B");
        Toolbar toolbar = StartTest.first(edit.findViewById(R.id.content), Toolbar.class);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_save, 0));
        assertTrue(edit.isFinishing());
        assertTrue(StartTest.await(() -> "Anna B".equals(ObviTro.path("/v2/users/me").with(App.the().account()).sync().json()
                .getJSONObject("user").getString("fullname"))));
    }
}
