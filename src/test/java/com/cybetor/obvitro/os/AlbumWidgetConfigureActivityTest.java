/*
 * Walks an album widget through configuration the way a launcher would. Robolectric's widget
 * manager creates the widget, the configure activity starts with that widget's id, and tapping an
 * album row must finish the activity with that id as its result. The widget view is then read back
 * through the same manager to check that it shows the album name and that refresh shows a toast.
 * StartTest.settle runs after every step that loads data or handles a click, so the list and the
 * widget are filled before they are read.
 */
package com.cybetor.obvitro.os;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A placed album widget is configured with a tapped favourite album, shows its name and refreshes. */
@RunWith(RobolectricTestRunner.class)
public class AlbumWidgetConfigureActivityTest extends ApiTest {

    @Test
    public void aTappedFavouriteAlbumFillsTheWidget() throws Exception {
        StartTest.logIn("anna@example.com", "secret1");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(AlbumWidget.class, R.layout.album_widget);
        Activity configure = Robolectric.buildActivity(AlbumWidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        StartTest.settle();

        ArrayList<View> found = new ArrayList<>();
        // The album is found by its visible name, so the logged-in account's favourites must
        // include an album shown as Bergen.
        configure.getWindow().getDecorView().findViewsWithText(found, "Bergen", View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        StartTest.settle();
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        // The result intent must carry the same widget id the activity was started with; that id
        // is how a launcher matches a configuration to its widget.
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        View widget = widgets.getViewFor(id);
        assertEquals("Bergen", ((TextView) widget.findViewById(R.id.text)).getText().toString());
        widget.findViewById(R.id.refresh).performClick();
        StartTest.settle();
        // The toast is compared with the string resource rather than a literal, so the check does
        // not depend on the language of the text.
        assertEquals(configure.getString(R.string.refreshing), ShadowToast.getTextOfLatestToast());
    }
}
