/*
 * A RelativeLayout container that, once inflated from XML, binds its refresh layout and recycler
 * view. It sends the recycler's scroll events through one composite listener, and turns
 * pull-to-refresh and load-more triggers into bus events that carry this screen as their source. A
 * static helper walks up a view's parents to find the enclosing screen, so nested views can reach
 * it.
 */
package com.cybetor.obvitro.screen;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnLoadMoreEvent;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.utils.Log;
import com.obvitro.recyclerviewtools.LoadMoreOnScrollListener;
import com.obvitro.recyclerviewtools.OnScrollListener;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;
import com.obvitro.recyclerviewtools.extras.PicassoOnScrollListener;

/**
 * Container with an embeded {@link SmarterSwipeRefreshLayout} and {@link RecyclerView}
 */
public class RecyclerViewScreen extends RelativeLayout
        implements
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreOnScrollListener.Listener {

    public OnScrollListener scrollListener;
    public View footer;

    /**
     * App-wide tag handed to the image scroll listener in onFinishInflate, so a new value must be
     * set before inflation finishes to take effect.
     */
    Object picassoTag = App.PICASSO_TAG;

    @BindView(R.id.refresh)
    public SmarterSwipeRefreshLayout refresh;
    @BindView(R.id.recycler)
    public RecyclerView recycler;

    public RecyclerViewScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RecyclerViewScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in the layout editor preview, so the preview renders without binding views or
        // attaching listeners.
        if(!isInEditMode()) {
            // Binding must come first, since refresh and recycler stay null until ButterKnife
            // fills them and the listener setup below uses both.
            ButterKnife.bind(this);

            // One composite listener passes each scroll to both children: the load-more trigger
            // and the image scroll listener.
            scrollListener = new OnScrollListener();
            scrollListener.addListener(new LoadMoreOnScrollListener(this));
            scrollListener.addListener(new PicassoOnScrollListener(picassoTag));

            refresh.setOnRefreshListener(this);
            recycler.setOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onLoadMore(RecyclerView list) {
        Log.d(this, "onLoadMore");
        // Handlers receive this through the bus, and the event carries this screen so they can
        // tell which list asked for more.
        BusService.get(getContext()).post(new OnLoadMoreEvent(this));
    }

    @Override
    public void onRefresh() {
        Log.d(this, "onRefresh");
        BusService.get(getContext()).post(new OnRefreshEvent(this));
    }

    /**
     * Checks the given view first, then each parent in turn, and returns the first
     * RecyclerViewScreen found, or null when the chain ends without one; for example, a row inside
     * the recycler hops row, recycler, refresh, screen.
     */
    public static RecyclerViewScreen find(ViewParent view) {
        RecyclerViewScreen screen = null;
        do {
            if(view instanceof RecyclerViewScreen) {
                screen = (RecyclerViewScreen)view;
                break;
            }
        } while((view = view.getParent()) != null);
        return screen;
    }
}
