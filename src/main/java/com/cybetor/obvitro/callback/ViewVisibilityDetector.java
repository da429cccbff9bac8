/*
 * Tracks how many pixels of a view are visible on screen inside a chosen ancestor and reports
 * changes to a listener. The visible size comes from getGlobalVisibleRect, using height for
 * VERTICAL and width otherwise, and counts only while an ancestor with parentId is found. Updates
 * are driven by the view tree's scroll-changed callback or, in VIEW_PAGER mode, by the ancestor
 * ViewPager's page scrolling. Each update recomputes the count and dispatches only when it differs
 * from the last one. register or registerAndDispatch must run before updates arrive, and
 * unregister removes the matching callback.
 */
package com.cybetor.obvitro.callback;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

public class ViewVisibilityDetector {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * VIEW_PAGER measures width like HORIZONTAL, but listens to the ViewPager instead of the view
     * tree.
     */
    public static final int VIEW_PAGER = 10;

    public interface Listener {
        void onViewVisibilityChanged(View view, int visiblePixels, float visiblePercentage);
    }

    private final View view;
    private final Listener listener;
    private final int orientation;
    private final Rect tempRect;
    /**
     * Defaults to the android.R.id.content frame, so any view attached under it counts as inside
     * the layout.
     */
    private int parentId = android.R.id.content;
    private int lastNumberOfVisiblePixels;
    private ViewPager viewPagerParent;

    public ViewVisibilityDetector(View view, int orientation, Listener listener) {
        if (orientation != HORIZONTAL && orientation != VERTICAL && orientation != VIEW_PAGER) {
            throw new IllegalArgumentException("Orientation must be one of ViewVisibilityDetector constants");
        }
        this.view = view;
        this.listener = listener;
        this.orientation = orientation;
        this.tempRect = new Rect();
    }

    /**
     * @param parentId the parent view to calculate for visibility
     */
    public ViewVisibilityDetector setParentId(int parentId) {
        try {
            // getResourceTypeName throws NotFoundException for an unknown id; that case, and any
            // resource that is not of type "id", fall back to android.R.id.content.
            if (view.getResources().getResourceTypeName(parentId).equals("id")) {
                this.parentId = parentId;
                return this;
            }
        } catch (Resources.NotFoundException ignored) {
        }
        this.parentId = android.R.id.content;
        return this;
    }

    public void register() {
        // Stores the current count as the baseline, so the listener hears only later changes.
        this.lastNumberOfVisiblePixels = getNumberOfVisiblePixels();
        internalRegister();
    }

    public void registerAndDispatch() {
        // Visible counts are never negative, so this sentinel makes the first calculation differ
        // and dispatch, unless the percentage is NaN.
        this.lastNumberOfVisiblePixels = Integer.MIN_VALUE;
        calculatePixelsAndDispatchToListener();
        internalRegister();
    }

    public void unregister() {
        if (orientation == VIEW_PAGER) {
            if (viewPagerParent != null) {
                // The pager holds a single listener set this way, so registering replaces any
                // earlier one and this call clears it.
                viewPagerParent.setOnPageChangeListener(null);
            }
            viewPagerParent = null;
        } else {
            view.getViewTreeObserver().removeOnScrollChangedListener(viewTreeOnScrollChangedListener);
        }
    }

    private void internalRegister() {
        if (orientation == VIEW_PAGER) {
            View parent = getParentLayout();
            if (parent instanceof ViewPager) {
                viewPagerParent = (ViewPager) parent;
                viewPagerParent.setOnPageChangeListener(onPageChangeListener);
            } else {
                // The ancestor with parentId must itself be the ViewPager; by this point
                // registerAndDispatch has already dispatched once.
                throw new IllegalArgumentException("VIEW_PAGER detector must have a valid ViewPager parent");
            }
        } else {
            view.getViewTreeObserver().addOnScrollChangedListener(viewTreeOnScrollChangedListener);
        }
    }

    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            calculatePixelsAndDispatchToListener();
        }
    };

    private final ViewTreeObserver.OnScrollChangedListener viewTreeOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            calculatePixelsAndDispatchToListener();
        }
    };

    private int getNumberOfVisiblePixels() {
        if (isViewInsideLayout()) {
            boolean isVisibleOnScreen = view.getGlobalVisibleRect(tempRect);
            if (isVisibleOnScreen) {
                // The rect is clipped to what is on screen, so its height or width covers only the
                // visible part.
                return orientation == VERTICAL ? tempRect.height() : tempRect.width();
            }
        }
        return 0;
    }

    private boolean isViewInsideLayout() {
        return getParentLayout() != null;
    }

    private View getParentLayout() {
        ViewParent parent = this.view.getParent();
        // Walks up until an ancestor with parentId is found; reaching a parent that is not a View,
        // such as the view root, means the view is outside the layout.
        while (parent instanceof View) {
            View parentView = (View) parent;
            if (parentView.getId() == parentId) {
                return parentView;
            }
            parent = parentView.getParent();
        }
        return null;
    }

    private void calculatePixelsAndDispatchToListener() {

        int numberOfVisiblePixels = getNumberOfVisiblePixels();
        if (numberOfVisiblePixels != lastNumberOfVisiblePixels) {
            // The baseline moves even when the dispatch below is skipped.
            lastNumberOfVisiblePixels = numberOfVisiblePixels;
            // For example, 150 visible pixels of a 300 px tall view give 0.5. A zero-sized view
            // with nothing visible gives 0/0, which is NaN and is not reported.
            float percentage = numberOfVisiblePixels / (float) (orientation == VERTICAL ? this.view.getHeight() : this.view.getWidth());
            if (!Float.isNaN(percentage)) {
                this.listener.onViewVisibilityChanged(view, numberOfVisiblePixels, percentage);
            }
        }

    }

}
