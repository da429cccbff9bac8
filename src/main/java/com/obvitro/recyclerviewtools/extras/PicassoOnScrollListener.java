package com.obvitro.recyclerviewtools.extras;

import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Picasso;

/**
 * Pauses Picasso's requests of one tag while the list flings and resumes them when it slows
 * down to a drag or stops.
 */
public class PicassoOnScrollListener extends RecyclerView.OnScrollListener {

    private final Object tag;

    public PicassoOnScrollListener(Object tag) {
        this.tag = tag;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Picasso picasso = Picasso.with(recyclerView.getContext());
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            picasso.pauseTag(tag);
        } else {
            picasso.resumeTag(tag);
        }
    }
}
