package com.obvitro.recyclerviewtools;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewParent;

/**
 * Watches how much of a view is visible inside one of its ancestors (the list it scrolls in,
 * named by id) and tells its listener each time that changes.
 */
public class ParallaxDetector {

    public interface Listener {
        /**
         * @param pixels  visible width and height of the view, in pixels
         * @param percent visible part of the view's width and height, 0 to 1
         */
        public void onViewVisibilityChanged(View view, Point pixels, PointF percent);
    }

    private View view;
    private Listener listener;
    private final int parentId;
    private final Point pixels = new Point(-1, -1);

    public ParallaxDetector(View view, Listener listener, int parentId) {
        this.view = view;
        this.listener = listener;
        this.parentId = parentId;
    }

    public void onViewScrolled() {
        onViewScrolled(false);
    }

    /**
     * @param force tell the listener even when nothing changed
     */
    public void onViewScrolled(boolean force) {
        if (view == null || listener == null) return;

        int x = 0, y = 0;
        View current = view;
        View parent = null;
        // sum the offsets up to the ancestor; a view scrolled out of its list has left it
        while (current != null) {
            ViewParent p = current.getParent();
            if (!(p instanceof View)) break;
            x += current.getLeft() + (int) current.getTranslationX();
            y += current.getTop() + (int) current.getTranslationY();
            if (((View) p).getId() == parentId) {
                parent = (View) p;
                break;
            }
            current = (View) p;
        }

        int visibleWidth = 0, visibleHeight = 0;
        if (parent != null) {
            visibleWidth = Math.max(0, Math.min(parent.getWidth(), x + view.getWidth()) - Math.max(0, x));
            visibleHeight = Math.max(0, Math.min(parent.getHeight(), y + view.getHeight()) - Math.max(0, y));
        }

        if (force || visibleWidth != pixels.x || visibleHeight != pixels.y) {
            pixels.set(visibleWidth, visibleHeight);
            PointF percent = new PointF(
                    view.getWidth() > 0 ? (float) visibleWidth / view.getWidth() : 0,
                    view.getHeight() > 0 ? (float) visibleHeight / view.getHeight() : 0);
            listener.onViewVisibilityChanged(view, new Point(pixels), percent);
        }
    }

    public void tearDown() {
        view = null;
        listener = null;
    }
}
