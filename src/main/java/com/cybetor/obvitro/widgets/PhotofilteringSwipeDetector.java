/*
 * Turns swipes on the photo-filtering screen into selection changes. Horizontal swipes step
 * through the activity's filter adapter and vertical swipes through its frame adapter, wrapping
 * around at either end. onTouch remembers where the finger went down and compares that point with
 * the release point. Movement beyond MIN_DISTANCE on one axis picks the direction, and a shorter
 * movement is passed on as a click.
 */
package com.cybetor.obvitro.widgets;

import android.view.MotionEvent;
import android.view.View;

import com.cybetor.obvitro.PhotoFiltering;
import com.cybetor.obvitro.adapter.PhotofilteringAdapter;

public class PhotofilteringSwipeDetector implements View.OnTouchListener {

    /**
     * Threshold in raw event pixels along a single axis; the distance must exceed it strictly, so
     * exactly 200 is not a swipe.
     */
    static final int MIN_DISTANCE = 200;
    private float downX, downY, upX, upY;
    private PhotoFiltering activity;

    public PhotofilteringSwipeDetector(PhotoFiltering activity) {
        this.activity = activity;
    }

    public void onRightToLeftSwipe() {
        int selectedIndex = getSelectedFilterIndex();
        selectedIndex++;
        switchToFilter(selectedIndex);
    }

    public void onLeftToRightSwipe() {
        int selectedIndex = getSelectedFilterIndex();
        selectedIndex--;
        switchToFilter(selectedIndex);
    }

    public void onTopToBottomSwipe() {
        int selectedIndex = getSelectedFrameIndex();
        selectedIndex++;
        switchToFrame(selectedIndex);
    }

    public void onBottomToTopSwipe() {
        int selectedIndex = getSelectedFrameIndex();
        selectedIndex--;
        switchToFrame(selectedIndex);
    }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                // Consuming ACTION_DOWN is what makes Android deliver the matching ACTION_UP to
                // this listener.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();

                // Deltas are down minus up. A finger moving right from x=100 to x=400 gives deltaX
                // = -300, a left-to-right swipe that selects the previous filter.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // horizontal swipe
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        this.onLeftToRightSwipe();
                        return true;
                    }
                    if (deltaX > 0) {
                        this.onRightToLeftSwipe();
                        return true;
                    }
                }

                // vertical swipe
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        // Horizontal is tested first, so a diagonal past the threshold on both
                        // axes changes only the filter. downY 100 to upY 350 gives deltaY -250 and
                        // selects the next frame.
                        this.onTopToBottomSwipe();
                        return true;
                    }
                    if (deltaY > 0) {
                        this.onBottomToTopSwipe();
                        return true;
                    }
                }
                // A shorter movement counts as a tap and goes to the view's own click handling.
                v.performClick();
                return true;
            }
        }
        // Other actions, such as ACTION_MOVE, are not consumed.
        return false;
    }


    private void switchToFilter(int selectedIndex) {
        switchWithAdapter(selectedIndex, activity.filterAdapter);
    }

    private void switchToFrame(int selectedIndex) {
        switchWithAdapter(selectedIndex, activity.frameAdapter);
    }

    private void switchWithAdapter(int selectedIndex, PhotofilteringAdapter adapter) {
        boolean overlowRight = selectedIndex > (adapter.getCount() - 1);
        boolean overflowTop = selectedIndex < 0;

        // Wraps around: with 5 items, index 4+1=5 exceeds 4 and becomes 0, and 0-1=-1 becomes 4.
        if (overlowRight) {
            selectedIndex = 0;
        } else if (overflowTop) {
            selectedIndex = adapter.getCount() - 1;
        }
        adapter.trySelect(selectedIndex);
    }

    private int getSelectedFrameIndex() {
        return activity.frameAdapter.getSelectedIndex();
    }

    private int getSelectedFilterIndex() {
        return activity.filterAdapter.getSelectedIndex();
    }
}
