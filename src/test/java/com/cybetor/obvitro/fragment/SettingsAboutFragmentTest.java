/*
 * Drives the settings screen from its main list to About and then to the libraries page, inside an
 * activity that StartTest.host builds around SettingsMainFragment. Each click is followed by
 * executePendingTransactions and a main-looper idle. That way the replacing fragment in
 * R.id.content is attached and laid out before it is looked up and read.
 */
package com.cybetor.obvitro.fragment;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, About, Libraries: About shows the manifest's version, the used-libraries page its asset's text.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutFragmentTest extends ApiTest {

    @Test
    public void aboutLeadsToTheLibrariesText() throws Exception {
        FragmentActivity activity = StartTest.host(new SettingsMainFragment());

        activity.findViewById(R.id.settings_about).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        // The About view is read by child position: index 2 holds the version text and index 1 is
        // the row that leads on to the libraries page, so reordering that layout breaks both
        // steps.
        ViewGroup about = (ViewGroup) ((SettingsAboutFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)).getView();
        assertEquals("Version 1.0", ((TextView) about.getChildAt(2)).getText().toString());
        about.getChildAt(1).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsLibrariesFragment libraries = (SettingsLibrariesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The libraries text is the first child of the first child of the fragment's own
        // R.id.content container, and the cast chain follows exactly that nesting.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) libraries.getView().findViewById(R.id.content)).getChildAt(0);
        assertTrue(((TextView) scroll.getChildAt(0)).getText().toString().contains("Volley"));
    }
}
