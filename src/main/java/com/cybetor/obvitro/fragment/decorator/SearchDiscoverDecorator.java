/*
 * Adds a search bar above a discover recycler that slides with the first list item and posts a
 * search tap event when clicked. onViewCreated inflates the bar into the layout's stub, sizes it
 * to searchbarHeight and attaches a ScrollListener. Every scroll, scroll-state change and return
 * to visibility recomputes the bar's translation with syncPosition. onDestroyView detaches the
 * listener and drops the views.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.squareup.otto.Bus;

public class SearchDiscoverDecorator extends Decorator implements View.OnClickListener, Decorator.LayoutIdInstigator {

    /**
     * The bar height is the toolbar size plus the card padding, in pixels.
     */
    public static int searchbarHeight() {
        Resources r = App.the().getResources();
        return r.getDimensionPixelSize(R.dimen.toolbar_size) + r.getDimensionPixelSize(R.dimen.card_padding);
    }

    DecoratedFragment f;
    private View searchBox;
    RecyclerView recycler;
    int extraDiff;
    private ScrollListener listener;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        f = (DecoratedFragment) fragment;
    }

    @Override
    public void onDestroy() {
        f = null;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        ViewStub searchStub = (ViewStub) v.findViewById(R.id.search_stub);
        searchStub.setLayoutResource(R.layout.discover_search);
        searchBox = searchStub.inflate();
        extraDiff = searchbarHeight();
        searchBox.getLayoutParams().height = extraDiff;
        searchBox.setOnClickListener(this);
        // Starts shifted up by its full height until the first sync moves it.
        searchBox.setTranslationY(-extraDiff);

        recycler = (RecyclerView) v.findViewById(R.id.recycler);
        recycler.addOnScrollListener(listener = new ScrollListener(searchBox, extraDiff));
    }

    @Override
    public void onBecomeVisible() {
        syncPosition(searchBox, recycler, extraDiff);
    }

    @Override
    public void onDestroyView() {
        // tearDown also clears the listener's own reference to the search box.
        recycler.removeOnScrollListener(listener);
        listener.tearDown();
        listener = null;
        searchBox.setOnClickListener(null);
        searchBox = null;
        recycler = null;
    }

    @Override
    public int getLayoutId() {
        // This layout must contain the search_stub and recycler views that onViewCreated looks up.
        return R.layout.screen_recycler_view_discover;
    }

    public static class ScrollListener extends RecyclerView.OnScrollListener {

        public ScrollListener(View searchBox, int extraDiff) {
            this.searchBox = searchBox;
            this.extraDiff = extraDiff;
        }

        View searchBox;
        int extraDiff;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            syncPosition(searchBox, recyclerView, extraDiff);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            syncPosition(searchBox, recyclerView, extraDiff);
        }

        public void tearDown() {
            searchBox = null;
        }
    }

    /**
     * With extra 64 and the first item's top at 100, the bar is translated to 36. A top of -1,
     * meaning the first item is not laid out, clamps to 0 and puts the bar at -64, the same offset
     * it starts with.
     */
    static void syncPosition(View searchBox, RecyclerView rv, int extra) {
        int diff = Math.max(0, top(rv)) - extra;
        searchBox.setTranslationY(diff);
    }

    static int top(RecyclerView rv) {
        // top of the first item, -1 if it is not laid out
        int top = -1;
        try {
            top = rv.getLayoutManager().findViewByPosition(0).getTop();
        } catch (Exception ignore) {}

        return top;

    }

    @Override
    public void onClick(View v) {
        Bus bus = BusService.get(v.getContext());
        // Uses the bus resolved from the clicked view's context, not a stored one.
        bus.post(new OnTap.Search(null, v, 3));
    }
}
