/*
 * Drives the photo detail's popup menu for the logged-in account's own photo p1, and checks on the
 * API that delete removes the photo and edit changes its caption. photoMenuItem logs in, opens the
 * home and posts a tap event for the synced photo. It then opens the detail's menu and clicks an
 * item by its position. list digs the menu's ListView out of the popup's content. Each test
 * carries on from the screen the chosen item left behind, which is a confirmation dialog for
 * delete or a started EditTagsActivity for edit.
 */
package com.cybetor.obvitro;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.stub.ApiTest;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing one's own photo from its detail's menu, logged in as anna. */
@RunWith(RobolectricTestRunner.class)
public class EditTagsActivityTest extends ApiTest {

    /**
     * Depth-first search that returns the first ListView in the view tree, the view itself
     * included, or null when there is none. A view that is not a ViewGroup fails the loop
     * condition at once, so leaf views end the recursion.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** anna's photo p1 opened from her home, and the item of its detail's menu (0 share, 1 edit, 2 delete) tapped */
    private static MainActivity photoMenuItem(int item) throws Exception {
        StartTest.logIn("anna", "secret1");
        MainActivity home = (MainActivity) StartTest.launch();
        // Runs the main looper's work due within one second of virtual time, so delayed work from
        // the launch happens before the tap event is posted.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Fetches p1 synchronously with the logged-in account, so the tap event carries the photo
        // as the API returns it.
        Photo photo = ObviTro.photo("p1").with(App.the().account()).sync().objectOf(Photo.class);
        BusService.get(home).post(new OnTap.Photo(photo, null, 0));
        StartTest.settle();
        home.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.photo_detail_menu).performClick();
        // Idling lets the popup window appear before it is read back as the application's latest
        // popup.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks by position with a null view. Position and id are both the item index, so passing
        // 2 selects delete.
        list(shadowOf(App.the()).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
        return home;
    }

    @Test
    public void menuDeleteRemovesThePhotoOnTheApi() throws Exception {
        photoMenuItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.settle();

        // The deletion is checked on the API itself: the JSON text of the account's photo list
        // must no longer contain the quoted id.
        assertTrue(StartTest.await(() -> ObviTro.path("/v2/users/me/photos").with(App.the().account()).sync().json().toString().indexOf("\"p1\"") < 0));
    }

    @Test
    public void menuEditChangesTheCaptionOnTheApi() throws Exception {
        MainActivity home = photoMenuItem(1);

        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(EditTagsActivity.class.getName(), edit.getComponent().getClassName());
        EditTagsActivity activity = Robolectric.buildActivity(EditTagsActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The editor's pager must hold two pages, and only page 0 is edited.
        assertEquals(2, activity.pager.getAdapter().getCount());
        View page = activity.accessFragment(0).getView();
        ((EditText) page.findViewById(R.id.caption)).setText("Harbour, edited");
        page.findViewById(R.id.done).performClick();
        // Done must finish the editor; settle is then called before the photo is read back from
        // the API.
        assertTrue(activity.isFinishing());
        StartTest.settle();

        assertEquals("Harbour, edited", ObviTro.photo("p1").with(App.the().account()).sync().objectOf(Photo.class).description);
    }
}
