/*
 * Turns scroll events into a collapsing-header effect: each scroll, or a call to sync, measures
 * how much of the header view is on screen. That measurement sets the header background's level
 * and alpha, an opposite alpha on the action bar background, and a 0..1 visible fraction. The
 * fraction goes to the header interface and any added listeners only when it changed.
 */
package com.cybetor.obvitro.drawables;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;

import com.cybetor.obvitro.widgets.PixelScrollDetector;

import java.util.ArrayList;
import java.util.List;

public class HeaderController implements PixelScrollDetector.PixelScrollListener {

    public static interface HeaderScrollListener {
        public void onHeaderScroll(float percentageVisible);
    }

    public static interface HeaderInterface extends HeaderScrollListener {
        public void setHeaderBackground(HeaderBackgroundDrawable headerBackgroundDrawable);

        public int getHeaderHeight();

        public void reloadHeader();
    }

    private final View header;
    private final Drawable abcBgDrawable;
    private final Drawable headerBgDrawable;
    private final HeaderInterface headerInterface;
    private final int headerMinimumHeight;
    private List<HeaderScrollListener> listeners;
    /**
     * Starts at -1, outside the clamped 0..1 range, so the first process call always notifies;
     * resetHeader does not update it.
     */
    private float lastPercentageVisible = -1;

    /**
     * One rectangle reused by every instance, so no rectangle is allocated per scroll event.
     */
    private static final Rect tempRect = new Rect();

    public HeaderController(Drawable abcBackground, Drawable headerBackground, View header, HeaderInterface headerInterface, int headerMinHeight) {
        this.abcBgDrawable = abcBackground;
        this.headerBgDrawable = headerBackground;
        this.header = header;
        this.headerInterface = headerInterface;
        this.headerMinimumHeight = headerMinHeight;
    }

    public void addListener(HeaderScrollListener listener) {
        if (listeners == null)
            listeners = new ArrayList<HeaderScrollListener>();
        listeners.add(listener);
    }

    public void removeListener(HeaderScrollListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    public void resetHeader() {
        //reset the header to fully visible
        headerBgDrawable.setLevel(0);
        headerBgDrawable.setAlpha(255);
        if (abcBgDrawable != null) {
            abcBgDrawable.setAlpha(0);
        }
        headerInterface.onHeaderScroll(1.0f);
    }

    public void sync() {
        process();
    }

    @Override
    public void onScroll(AbsListView view, float mLastY) {
        process();
    }

    private void process() {
        // this is "clipped" height - not equal to header height
        header.getGlobalVisibleRect(tempRect);
        //go from 0 (header fully visible) to 255 (header fully hidden)
        float height = tempRect.height();
        float maxHeight = header.getHeight();
        // With a 400 px header of which 200 px are visible, level = (int)(255 * 0.5) = 127.
        int level = (int) (255 * (1 - (height / maxHeight)));

        //go from 0 (alpha = fully invisible) to 255 (alpha = fully visible)
        height = tempRect.height() - headerMinimumHeight;
        maxHeight = header.getHeight() - headerMinimumHeight;
        // With a 100 px minimum, fraction = (200 - 100) / (400 - 100) = 0.333 and alpha =
        // (int)(255 * 0.667) = 170, so the header background gets 85 and the action bar 170.
        float fraction = height / maxHeight;
        float revFraction = 1 - fraction;
        int alpha = (int) (255 * revFraction);

        int[] loc = new int[2];
        header.getLocationOnScreen(loc);
        // Forced to fully hidden when the clipped height equals the full height while the top is
        // above the screen, or when the header is no taller than its minimum and sits at the
        // screen top.
        if ((height == maxHeight && loc[1] < 0) || (maxHeight == 0 && loc[1] == 0)) {
            level = alpha = 255;
            fraction = 0;
        }

        // Below the minimum height, fraction goes negative and alpha exceeds 255; these clamps pin
        // alpha and level to 0..255 and fraction to 0..1.
        if (alpha < 0) {
            alpha = 0;
        }
        if (alpha > 255) {
            alpha = 255;
        }
        if (level < 0) {
            level = 0;
        }
        if (level > 255) {
            level = 255;
        }
        if (fraction < 0) {
            fraction = 0;
        }
        if (fraction > 1) {
            fraction = 1;
        }

        headerBgDrawable.setLevel(level);
        headerBgDrawable.setAlpha(255 - alpha);
        if (abcBgDrawable != null) {
            abcBgDrawable.setAlpha(alpha);
        }

        // Unchanged fractions are not re-sent, so repeated scroll events at one position notify
        // nobody.
        if (fraction != lastPercentageVisible) {
            headerInterface.onHeaderScroll(fraction);
            if (listeners != null)
                for (HeaderScrollListener l : listeners)
                    l.onHeaderScroll(fraction);
        }
        lastPercentageVisible = fraction;
    }
}
