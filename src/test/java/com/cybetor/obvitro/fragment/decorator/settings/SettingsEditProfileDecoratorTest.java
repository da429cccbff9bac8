/*
 * Reaches edit profile the way a user would. open() resets the stub, logs in, moves the home to
 * page 3, clicks the first ImageButton in the profile toolbar and builds a MainActionBarActivity
 * from the intent that click started. Each test edits a field, saves through the toolbar menu and
 * waits with StartTest.await, either for the activity to finish or for a toast to appear. The
 * stored result is checked by fetching /v2/users/me from the API stub.
 */
package com.cybetor.obvitro.fragment.decorator.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own profile's edit icon in the home opens edit profile; a new name is saved on the server and
 * the screen closes when the server answers; a refused nickname is told and the screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsEditProfileDecoratorTest extends ApiTest {

    @Test
    public void aNameChangedFromTheOwnProfileIsSaved() throws Exception {
        Activity edit = open();
        EditText name = StartTest.first(edit.findViewById(R.id.content), EditText.class);
        // The first EditText holds the full name loaded from the stub before the test edits it.
        assertEquals("Anna Berg", name.getText().toString());
        name.setText("Anna B");
        save(edit);
        // The server answers after the save, so await keeps waiting until the activity is
        // finishing instead of checking once.
        assertTrue(StartTest.await(edit::isFinishing));
        assertEquals("Anna B", ObviTro.path("/v2/users/me").with(App.the().account()).sync().json()
                .getJSONObject("user").getString("fullname"));
    }

    @Test
    public void aNicknameTakenByAnotherUserIsToldAndTheScreenStays() throws Exception {
        Activity edit = open();
        RecyclerView rows = StartTest.first(edit.findViewById(R.id.content), RecyclerView.class);
        // Only the rows currently laid out are visited. The nickname field is picked by its
        // current value, "anna", not by its position.
        for (int i = 0; i < rows.getChildCount(); i++) {
            EditText field = rows.getChildAt(i).findViewById(R.id.settings_row_edit_text);
            if (field != null && "anna".equals(field.getText().toString())) field.setText("ben");
        }
        save(edit);
        // A refused nickname must produce a toast. The activity must not be finishing, and the
        // server must still hold the old nickname.
        assertTrue(StartTest.await(() -> ShadowToast.getTextOfLatestToast() != null));
        assertFalse(edit.isFinishing());
        assertEquals("anna", ObviTro.path("/v2/users/me").with(App.the().account()).sync().json()
                .getJSONObject("user").getString("nickname"));
    }

    private static Activity open() throws Exception {
        // Resetting the stub first means a name saved by another test does not carry over into
        // this one.
        ApiStub.reset();
        StartTest.logIn("anna@example.com", "secret1");
        Activity home = StartTest.launch();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartTest.first(home.findViewById(R.id.profile_toolbar), ImageButton.class).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Robolectric only records the started intent, so the edit activity is built from it and
        // set up here.
        Activity edit = Robolectric.buildActivity(MainActionBarActivity.class, intent).setup().get();
        StartTest.settle();
        return edit;
    }

    private static void save(Activity edit) {
        Toolbar toolbar = StartTest.first(edit.findViewById(R.id.content), Toolbar.class);
        // performIdentifierAction returns true only if the save item exists and handles the
        // action, so a missing item fails at this point.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_item_save, 0));
    }
}
