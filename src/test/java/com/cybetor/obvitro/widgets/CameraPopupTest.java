/*
 * Builds CameraPopup on a Robolectric activity and checks that its constructor leaves its fields
 * bound. The button and triangle fields must be the very views found by id, and the recycler view
 * must already have a layout manager.
 */
package com.cybetor.obvitro.widgets;

import android.app.Activity;

import com.cybetor.obvitro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/**
 * A view bound by a former ButterKnife 5/6 injector (now CameraPopup_ViewBinding) opens with its
 * views bound.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPopupTest {

    @Test
    public void opensWithItsViewsBound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraPopup popup = new CameraPopup(activity);

        assertSame(popup.findViewById(R.id.button_camera), popup.btnCamera);
        assertSame(popup.findViewById(R.id.frame_options_triangle), popup.frameOptionsTriangle);
        assertNotNull(popup.recyclerView.getLayoutManager());
    }
}
