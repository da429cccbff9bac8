/*
 * Toolbar for a user page: the title shows the user's full name, taken from an ObservableUser kept
 * current through its listener while attached. When a ParallaxDetector is set up, scroll offsets
 * go through a ToolbarTransparencyController that fades the background. The title appears only
 * once the background is almost opaque, and each change calls notifyToolbarChanged.
 */
package com.cybetor.obvitro.toolbar;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cybetor.obvitro.R;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.recyclerviewtools.ParallaxDetector;
import com.obvitro.sdk.User;

public class UserToolbar extends ToolbarHandler implements AbstractObservableData.ObservableDataListener<User>, ParallaxDetector.Listener {

    public final ObservableUser observableUser;
    private User user;

    private boolean isTitleVisible = false;

    private ParallaxDetector parallaxDetector;
    private ToolbarTransparencyController transparencyCalculation;


    public UserToolbar(String userId, boolean isTitleVisible) {
        observableUser = new ObservableUser(userId);
        this.isTitleVisible = isTitleVisible;
        // Starts with whatever data the observable already holds, which may be null until
        // onDataUpdate delivers it.
        user = observableUser.getData();
    }

    @Override
    protected void onAttach(Toolbar toolbar) {
        super.onAttach(toolbar);
        // The listener is set only while attached and cleared in onDetach, so updates between the
        // two refresh the title.
        observableUser.setListener(this);
    }

    @Override
    protected void onDetach() {
        observableUser.setListener(null);
        super.onDetach();
    }

    @Override
    public void onDataUpdate(User data) {
        user = data;
        notifyToolbarChanged();
    }

    @Override
    protected CharSequence getTitle(Toolbar toolbar) {
        // getTitle is called from attach() before isAttached becomes true, so this forces a
        // parallax pass to set the initial transparency and title flag.
        if (!isAttached() && parallaxDetector != null) {
            parallaxDetector.onViewScrolled(true);
        }
        // A null user or a hidden title gives null, so the toolbar shows no title.
        return user != null && isTitleVisible ? user.fullname : null;
    }

    @Override
    protected boolean handlesTransparencyControl() {
        // Only with a detector does this class control alpha; otherwise attach() makes the
        // background opaque.
        return parallaxDetector != null;
    }

    private ToolbarTransparencyController getTransparencyCalculation(View v) {
        if (transparencyCalculation == null) {
            Resources r = v.getResources();
            float headerSize = r.getDimension(R.dimen.header_user_height);
            float minSize = r.getDimension(R.dimen.tab_strip_size);
            float toolbarSize = r.getDimension(R.dimen.toolbar_size);
            //noinspection SuspiciousNameCombination
            transparencyCalculation = new ToolbarTransparencyController(v.getContext(),
                    headerSize + minSize,
                    toolbarSize + minSize);
        }
        return transparencyCalculation;
    }

    @Override
    public void onViewVisibilityChanged(View view, Point pixels, PointF percent) {
        boolean visible;
        int alpha = getTransparencyCalculation(view).calculate(toolbarDrawable, pixels.y);
        // The title turns on only above 250 of 255, when the background is close to fully opaque.
        visible = alpha > 250;
        // Notifies only when the flag actually flips, so steady scrolling does not repost on the
        // bus.
        if (visible != isTitleVisible) {
            isTitleVisible = visible;
            notifyToolbarChanged();
        }
    }

    public void instantiateParallax(View reference, int parentId) {
        parallaxDetector = new ParallaxDetector(reference, this, parentId);
    }

    public void tearDownParallax() {
        if (parallaxDetector != null) {
            // The detector is torn down before it is dropped, and calling this again with no
            // detector is harmless.
            parallaxDetector.tearDown();
        }
        parallaxDetector = null;
    }

    public void calculateParallax() {
        if (parallaxDetector != null) {
            parallaxDetector.onViewScrolled();
        }
    }
}
