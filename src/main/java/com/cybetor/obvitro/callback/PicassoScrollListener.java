package com.cybetor.obvitro.callback;

import android.content.Context;
import android.widget.AbsListView;

import com.cybetor.obvitro.App;
import com.squareup.picasso.Picasso;

/**
 * Pauses the app's tagged Picasso loads while a list flings and resumes them once it is touched
 * or comes to rest.
 */
public class PicassoScrollListener implements AbsListView.OnScrollListener {

    private final Context context;

    public PicassoScrollListener(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Picasso picasso = Picasso.with(context);
        if (scrollState == SCROLL_STATE_FLING) {
            picasso.pauseTag(App.PICASSO_TAG);
        } else {
            picasso.resumeTag(App.PICASSO_TAG);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
