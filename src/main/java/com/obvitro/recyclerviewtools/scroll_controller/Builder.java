package com.obvitro.recyclerviewtools.scroll_controller;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvitro.recyclerviewtools.ParallaxDetector;

/**
 * Builds the scroll listener that moves a floating header with a list. The header follows a
 * reference view in the list (the header's placeholder row) and stops when minSize pixels of it
 * are left, so it never jumps back before the reference does.
 */
public class Builder {

    private final View header;
    private View reference;
    private int minSize;
    private ParallaxDetector.Listener parallaxListener;
    private int parallaxParentId;

    public Builder(View header) {
        this.header = header;
    }

    public Builder normalReturn(View reference) {
        this.reference = reference;
        return this;
    }

    /**
     * The header only ever follows its reference; there is no quick return to turn off.
     */
    public Builder noJump() {
        return this;
    }

    public Builder minSize(int minSize) {
        this.minSize = minSize;
        return this;
    }

    public Builder setParallaxListener(ParallaxDetector.Listener listener, int parentId) {
        parallaxListener = listener;
        parallaxParentId = parentId;
        return this;
    }

    /**
     * The listener, after it has placed the header once for the list as it is now.
     */
    public RecyclerView.OnScrollListener build() {
        Controller controller = build_dontExecuteFirstPass();
        controller.update();
        return controller;
    }

    public Controller build_dontExecuteFirstPass() {
        return new Controller(header, reference, minSize,
                parallaxListener == null ? null : new ParallaxDetector(reference, parallaxListener, parallaxParentId));
    }

    public static class Controller extends RecyclerView.OnScrollListener {
        private final View header;
        private final View reference;
        private final int minSize;
        private final ParallaxDetector parallax;

        Controller(View header, View reference, int minSize, ParallaxDetector parallax) {
            this.header = header;
            this.reference = reference;
            this.minSize = minSize;
            this.parallax = parallax;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            update();
        }

        void update() {
            int lowest = minSize - header.getHeight();
            // a reference scrolled out of its list leaves the header at its smallest
            boolean attached = reference != null && reference.getParent() != null;
            float y = attached ? Math.max(lowest, Math.min(0, reference.getTop())) : lowest;
            header.setTranslationY(y);
            if (parallax != null) parallax.onViewScrolled();
        }
    }
}
