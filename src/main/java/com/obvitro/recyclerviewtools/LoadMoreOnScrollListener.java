package com.obvitro.recyclerviewtools;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Asks its listener for more items when the list is scrolled to within one screen of its end.
 * It asks once; it asks again after the item count has changed or after
 * {@link #setLoadMoreListenerCalled(boolean)} with false.
 */
public class LoadMoreOnScrollListener extends RecyclerView.OnScrollListener {

    public interface Listener {
        public void onLoadMore(RecyclerView recyclerView);
    }

    private final Listener listener;
    private boolean loadMoreListenerCalled;
    private int itemCountAtCall = -1;

    public LoadMoreOnScrollListener(Listener listener) {
        this.listener = listener;
    }

    public void setLoadMoreListenerCalled(boolean called) {
        loadMoreListenerCalled = called;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (layoutManager == null || adapter == null) return;

        int childCount = layoutManager.getChildCount();
        int itemCount = adapter.getItemCount();
        if (childCount == 0) return;

        if (loadMoreListenerCalled && itemCount != itemCountAtCall) {
            loadMoreListenerCalled = false;
        }

        View last = layoutManager.getChildAt(childCount - 1);
        int lastPosition = layoutManager.getPosition(last);
        if (!loadMoreListenerCalled && lastPosition >= itemCount - 1 - childCount) {
            loadMoreListenerCalled = true;
            itemCountAtCall = itemCount;
            listener.onLoadMore(recyclerView);
        }
    }
}
