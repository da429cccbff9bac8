/*
 * Lays out a 100×40 view inside a 480×800 parent by hand. It checks that registering the vertical
 * detector with that parent id dispatches once, right away, with 40 visible pixels.
 */
package com.cybetor.obvitro.callback;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.cybetor.obvitro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewVisibilityDetectorTest {

    @Test
    public void dispatchesTheVisiblePixelsInsideTheParentWithAnAppId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        parent.setId(R.id.content);
        View view = new View(activity);
        parent.addView(view, new FrameLayout.LayoutParams(100, 40));
        activity.setContentView(parent);
        // Measuring and laying out by hand gives both views real bounds before the detector reads
        // them.
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 800);

        List<Integer> seen = new ArrayList<>();
        new ViewVisibilityDetector(view, ViewVisibilityDetector.VERTICAL, (v, px, pct) -> seen.add(px))
                .setParentId(R.id.content).registerAndDispatch();
        assertEquals(1, seen.size());
        // The view's whole 40 px height lies inside the 800 px parent, so all of it counts as
        // visible.
        assertEquals(40, (int) seen.get(0));

    }
}
