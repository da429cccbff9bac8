/*
 * Resets the API, grants storage access, signs in, posts a photo tap on the bus to open the photo
 * detail of p3 and taps its open-edit control. In the dialog that opens, it checks the step list
 * on the first page, goes to the second page and picks the gallery. It then finds the
 * PhotoProcessStart launch and checks its request code, type and the edit it carries.
 */
package com.cybetor.obvitro.fragment;

import android.Manifest;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.PhotoProcessStart;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.OpenEdit;
import com.obvitro.sdk.Photo;
import com.obvitro.stub.ApiStub;
import com.obvitro.stub.ApiTest;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "Try this edit" from another's photo detail (ben's p3 carries an edit), logged in as anna. */
@RunWith(RobolectricTestRunner.class)
public class OpenEditDialogFragmentTest extends ApiTest {

    @Test
    public void dialogListsTheStepsAndTriesThemOnAGalleryPhoto() throws Exception {
        // This class has no @Before, so the API state is reset here before sign-in.
        ApiStub.reset();
        // Read access to storage is granted up front for the gallery step.
        shadowOf(App.the()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StartTest.logIn("anna", "secret1");
        MainActivity home = (MainActivity) StartTest.launch();
        // Waits out the navigation debounce before the bus event.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Photo photo = ObviTro.photo("p3").with(App.the().account()).sync().objectOf(Photo.class);
        // A tap event on the bus is what opens the photo's detail screen.
        BusService.get(home).post(new OnTap.Photo(photo, null, 0));
        StartTest.settle();
        home.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.photo_open_edit).performClick();
        // Gives the dialog two seconds to open and load the edit's steps.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);

        OpenEditDialogFragment dialog = (OpenEditDialogFragment) home.getSupportFragmentManager().findFragmentByTag(OpenEditDialogFragment.TAG);
        RecyclerView steps = dialog.page1.recycler;
        // The dialog lists two steps, the same count as the transformations later passed on.
        assertEquals(2, steps.getAdapter().getItemCount());
        dialog.page1.tryThisEditButton.performClick();
        // Lets the dialog move to its second page before the gallery button is used.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        dialog.page2.gallery.performClick();
        shadowOf(Looper.getMainLooper()).idle();   // ButterKnife's click debounce re-enables on the looper

        ShadowActivity.IntentForResult process;
        // Skips started activities until the PhotoProcessStart one; the loop expects it to have
        // been started.
        do process = shadowOf(home).getNextStartedActivityForResult();
        while (!PhotoProcessStart.class.getName().equals(process.intent.getComponent().getClassName()));
        // The request code and type extra with which the gallery choice starts processing.
        assertEquals(66, process.requestCode);
        assertEquals(5, process.intent.getIntExtra("PhotoProcessStart.key.type", 0));
        OpenEdit edit = (OpenEdit) process.intent.getSerializableExtra("PhotoProcessStart.key.openEdit");
        assertEquals(2, edit.transformations.size());
    }
}
