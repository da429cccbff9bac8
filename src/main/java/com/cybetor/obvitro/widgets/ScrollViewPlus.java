package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling as the offset a header above it should take: minus the
 * scroll position.
 */
public class ScrollViewPlus extends ScrollView {

    public interface ScrollViewOnScrollListener {
        void onScroll(View v, int y);
    }

    private ScrollViewOnScrollListener listener;

    public ScrollViewPlus(Context context) {
        super(context);
    }

    public void setOnScrollListener(ScrollViewOnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScroll(this, -t);
        }
    }
}
