/*
 * Forwards only the pager's scroll callbacks to the bus, each as a new event object that carries
 * the position and offsets. Selection and state changes are not posted.
 */
package com.obvitro.ui.util;

import android.support.v4.view.ViewPager;

import com.squareup.otto.Bus;

/**
 * Posts a pager's scrolling on a bus, for decorators of the pages to follow.
 */
public class BusOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public static class OnPageScrolledEvent {
        public final int position;
        public final float positionOffset;
        public final int positionOffsetPixels;

        public OnPageScrolledEvent(int position, float positionOffset, int positionOffsetPixels) {
            this.position = position;
            this.positionOffset = positionOffset;
            this.positionOffsetPixels = positionOffsetPixels;
        }
    }

    private final Bus bus;

    public BusOnPageChangeListener(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called for every frame of a drag or settle, so subscribers receive many events per
        // swipe.
        bus.post(new OnPageScrolledEvent(position, positionOffset, positionOffsetPixels));
    }
}
