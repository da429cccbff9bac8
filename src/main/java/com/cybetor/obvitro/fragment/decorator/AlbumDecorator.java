/*
 * Decorates an album pager fragment. It supplies a header with a tab strip and a two-page adapter:
 * album photos in a grid, then contributors. Pager events are forwarded to the header's tabs, and
 * tab taps drive the pager. The header is registered on the event bus between onResume and
 * onPause. getHeaderView must run before the pager callbacks and onResume, because they
 * dereference header. The nested AlbumListDecorator drives toolbar parallax for an album list page
 * when that page is not top level.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.ScrollToTop;
import com.cybetor.obvitro.fragment.BaseViewPagerFragment;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.cybetor.obvitro.toolbar.AlbumToolbar;
import com.cybetor.obvitro.widgets.AlbumHeaderView;
import com.cybetor.obvitro.widgets.FixedTabStrip;
import com.obvitro.sdk.Album;
import com.squareup.otto.Bus;

public class AlbumDecorator extends Decorator implements Decorator.PagerDecorator, Decorator.PagerInstigator, FixedTabStrip.OnTabClickListener {

    @Override
    public void onCreate(Fragment f, @Nullable Bundle savedInstanceState) {
        // The cast requires the decorated fragment to be a BaseViewPagerFragment; any other
        // fragment throws ClassCastException here.
        fragment = (BaseViewPagerFragment) f;
        albumId = f.getArguments().getString("NavIntent.key.albumId");
        // The bus is looked up once and kept across later onCreate calls.
        if (bus == null) {
            bus = BusService.get(f.getActivity());
        }
    }

    @Override
    public void onDestroy() {
        fragment = null;
    }

    @Override
    public void onTabSelected(int position) {
        // Passing false jumps straight to the page without a smooth scroll.
        fragment.getViewPager().setCurrentItem(position, false);
    }

    @Override
    public void onTabReselected(int position) {
        // Tapping the tab that is already active posts a ScrollToTop event for the page fragment
        // currently shown.
        bus.post(new ScrollToTop(fragment.getCurrentFragment()));
    }

    @Override
    public PagerAdapter getPagerAdapter(FragmentManager fm) {
        // The adapter is built once and cached until onDestroyView. Its starting request index
        // comes from the first RequestIndexDecorator, or is 0 when there is none.
        if (adapter == null) {
            RequestIndexDecorator rid = (RequestIndexDecorator) fragment.decorators().getFirstDecoratorOfType(RequestIndexDecorator.class);
            adapter = new Adapter(fm, albumId, fragment.getArguments().getString("NavIntent.key.albumType"), rid == null ? 0 : rid.index());
        }
        return adapter;
    }

    @Override
    public View getHeaderView(LayoutInflater inflater, ViewGroup container) {
        header = (AlbumHeaderView) inflater.inflate(R.layout.rv_view_album_header, container, false);
        header.setTabClickListener(this);
        header.setAlbumId(albumId);
        return header;
    }

    @Override
    public void onDestroyView() {
        header.setTabClickListener(null);
        header = null;
        // Clearing the cache makes the next view build a fresh adapter on the FragmentManager it
        // is given.
        adapter = null;
    }

    @Override
    public int getHeaderViewHeight() {
        Resources r = fragment.getResources();
        int headerSize = r.getDimensionPixelOffset(R.dimen.header_album_height);
        int tabSize = r.getDimensionPixelOffset(R.dimen.tab_strip_size);
        // The header and tab strip heights are added together; for example, 200 px plus 48 px
        // gives 248.
        return headerSize + tabSize;
    }

    @Override
    public void onPageSelected(int position) {
        header.tabs.onPageSelected(position);
        fragment.notifyToolBarChanged();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        header.tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        header.tabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onResume() {
        // Registration is paired with onPause, so the header receives bus events only while the
        // fragment is resumed.
        bus.register(header);
    }

    @Override
    public void onPause() {
        bus.unregister(header);
    }

    BaseViewPagerFragment fragment;
    private Adapter adapter;
    private String albumId;
    private AlbumHeaderView header;
    private Bus bus;

    /**
     * Builds a RecyclerViewFragment for each of the two pages, using page-specific navigation
     * arguments.
     */
    private static class Adapter extends FragmentPagerAdapter {

        private final String albumId;
        private final int initialRequestBuilderIndex;
        private String albumType;

        public Adapter(FragmentManager fm, String albumId, String albumType, int initialRequestBuilderIndex) {
            super(fm);
            this.albumId = albumId;
            this.albumType = albumType;
            this.initialRequestBuilderIndex = initialRequestBuilderIndex;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle b = null;
            switch (position) {
                case 0:
                    // When the type was not passed in, it is read from AlbumStorage and stored in
                    // the field, so later calls reuse it. It stays null if the album is not
                    // stored.
                    if (albumType == null) {
                        Album album = AlbumStorage.getInstance().get(albumId);
                        if (album != null)
                            albumType = album.type;
                    }
                    b = NavigationIntent.getAlbumPhotos(albumId, albumType, null, null);
                    GridDecorator.apply(b);
                    RequestIndexDecorator.Album.apply(b, initialRequestBuilderIndex);
                    break;
                case 1:
                    b = NavigationIntent.getAlbumContributors(albumId);
                    // Contributors are laid out in columns set by the grid column count and
                    // padding resources.
                    ColumnsDecorator.applyIfNecessary(b, R.integer.number_grid_cols, R.dimen.grid_cols_padding);
                    break;
            }
            // Positions other than 0 and 1 leave b null; getCount keeps the pager to those two.
            Fragment f = new RecyclerViewFragment();
            f.setArguments(b);
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Keeps a parallax toolbar in step with the scrolling of an album list page.
     */
    public static class AlbumListDecorator extends Decorator implements Decorator.ScrollListenerDecorator, Decorator.ToolbarInstigator {

        @Override
        public void onCreate(Fragment f, @Nullable Bundle savedInstanceState) {
            super.onCreate(f, savedInstanceState);
            fragment = (RecyclerViewFragment) f;
            // Parallax is managed only when the list is not the top-level fragment.
            handlesTransparency = !fragment.isTopLevelFragment();
        }

        @Override
        public AlbumToolbar getToolbarHandler(Fragment f) {
            // The toolbar is created lazily, once per decorator, from the albumId argument.
            if (toolbarHandler == null) {
                toolbarHandler = new AlbumToolbar(fragment.getArguments().getString("NavIntent.key.albumId"));
            }
            return toolbarHandler;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            getToolbarHandler(fragment).calculateParallax();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            getToolbarHandler(fragment).calculateParallax();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            if (handlesTransparency) {
                // The header is found by id among the activity's views, not the fragment's, and is
                // tied to this fragment's recycler.
                View header = fragment.getActivity().findViewById(R.id.pager_header_id);
                getToolbarHandler(fragment).instantiateParallax(header, fragment.recycler.getId());
            }
        }

        @Override
        public void onDestroyView() {
            // Teardown is guarded by the same flag, so it runs only when onViewCreated set the
            // parallax up.
            if (handlesTransparency)
                getToolbarHandler(fragment).tearDownParallax();
        }

        private RecyclerViewFragment fragment;
        private AlbumToolbar toolbarHandler;
        private boolean handlesTransparency;
    }
}
