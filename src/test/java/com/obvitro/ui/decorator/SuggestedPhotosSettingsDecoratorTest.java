/*
 * Resets the API data and logs in, then opens the suggested-photos settings route in a
 * MainActivity and checks that the indexer starts enabled. It clicks the second row of the
 * screen's RecyclerView and expects both Roll and the decorator to report scanning as off.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.StartTest;
import com.obvitro.indexer.Roll;
import com.obvitro.router.Router;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The photo-scanning settings (route settings/suggestedPhotos): the toggle row switches the indexer off. */
@RunWith(RobolectricTestRunner.class)
public class SuggestedPhotosSettingsDecoratorTest extends ApiTest {

    @Test
    public void theToggleSwitchesScanningOff() throws Exception {
        // Reloads the API data before logging in, so changes made by earlier tests do not carry
        // over.
        ApiStub.reset();
        StartTest.logIn("anna@example.com", "secret1");
        Intent intent = new Intent(App.the(), MainActivity.class).putExtra("NavigationIntent.key.navigationIntentBundle",
                Router.from(App.the()).outputFor("settings/suggestedPhotos"));
        Activity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StartTest.settle();
        assertTrue(Roll.isIndexerEnabled());

        RecyclerView list = recycler(screen.getWindow().getDecorView());
        // The list has no layout of its own in this test, and findViewHolderForAdapterPosition
        // only finds holders for laid-out rows. So the list is measured and laid out by hand at
        // 360 by 640 first.
        list.measure(0, 0);
        list.layout(0, 0, 360, 640);
        // Adapter position 1 is the toggle row: position 0 is not the switch.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(Roll.isIndexerEnabled());
        assertFalse(SuggestedPhotosSettingsDecorator.isEnabled());
    }

    /**
     * Searches the view tree depth first and returns the first RecyclerView found, or null when
     * there is none.
     */
    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
