package com.cybetor.obvitro.fragment.decorator;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.NewsDrawable;
import com.cybetor.obvitro.fragment.NewsMenuFragment;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.ScreenFragment;
import com.cybetor.obvitro.fragment.ViewPagerFragment;
import com.cybetor.obvitro.navi.DeviceNavigation;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.obvitro.router.DecoratorsPlugin;
import com.obvitro.ui.decorator.MissionsInNewsDecorator;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.RequestDecorator;

/**
 * Hosts the four-tab home screen. It builds the tab icons and supplies the pager adapter. It keeps
 * the news badge level in step with the unread count, and its back handling returns to DISCOVER
 * first.
 */
public class FantasticFourDecorator extends Decorator implements SharedPreferences.OnSharedPreferenceChangeListener, Decorator.PagerInstigator, DeviceNavigation {

    private Drawable newsDrawable;
    private Adapter adapter;
    private ViewPagerFragment fragment;

    /**
     * Tab positions. They must match the order tabs are added in setupTabs and the cases in
     * Adapter.getItem.
     */
    public static final int DISCOVER = 0, FRIENDS = 1, NEWS = 2, PROFILE = 3;
    private static final int COUNT = 4;
    /**
     * With 4 pages and a limit of 3 on each side, every page stays attached once created, so
     * switching tabs does not rebuild any page.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 3;

    public FantasticFourDecorator() {
    }

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        super.onCreate(fragment, savedInstanceState);
        // Throws ClassCastException if this decorator is attached to anything other than a
        // ViewPagerFragment.
        this.fragment = (ViewPagerFragment) fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((ViewPager) view.findViewById(R.id.pager)).setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
    }

    @Override
    public PagerAdapter getPagerAdapter(FragmentManager fragmentManager) {
        // Created once and then reused, so later calls return the same adapter even when a
        // different FragmentManager is passed.
        if (adapter == null) adapter = new Adapter(fragmentManager, fragment.getActivity());
        return adapter;
    }

    @Override
    public boolean setupTabs(TabLayout tab) {
        tab.addTab(tab.newTab().setIcon(R.drawable.xml_ic_discover));
        tab.addTab(tab.newTab().setIcon(R.drawable.xml_ic_feed));
        // news tab gets a custom icon view holding the unread-count drawable
        Context ctx = tab.getContext();
        newsDrawable = new NewsDrawable(ctx, ctx.getResources().getDrawable(R.drawable.xml_ic_news));
        ImageView vg = new ImageView(ctx);
        vg.setId(android.R.id.icon);
        // TabLayout shows a custom view's icon in the child with id android.R.id.icon, so
        // newsDrawable appears only because of that id.
        TabLayout.Tab tabn = tab.newTab().setIcon(newsDrawable).setCustomView(vg);
        tab.addTab(tabn);
        tab.addTab(tab.newTab().setIcon(R.drawable.xml_ic_profile));
        // since tabs are setup we return true
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.screen_fantastic_four;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragment = null;
        // onStart and the preference callback both null-check newsDrawable, so a refresh after
        // this point does nothing.
        newsDrawable = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        NewsMenuFragment.getPrefs().registerOnSharedPreferenceChangeListener(this);
        // Refresh here because unread changes made while stopped were not observed.
        if (newsDrawable != null) newsDrawable.setLevel(NewsMenuFragment.getNewsUnreadCount());
    }

    @Override
    public void onStop() {
        super.onStop();
        NewsMenuFragment.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Every key change in the news prefs refreshes the badge; the key is not checked.
        if (newsDrawable != null) newsDrawable.setLevel(NewsMenuFragment.getNewsUnreadCount());
    }

    @Override
    public boolean onUpNavigationPressed() {
        // no up navigation
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // fragment is null after onDestroyView, so this only works while the view exists.
        int currentItem = fragment.getCurrentSelected();
        // if we're not on DISCOVER tab then intercept
        if (!(currentItem == DISCOVER)) {
            // go back to DISCOVER
            fragment.setViewPagerCurrentItem(DISCOVER, true);
            return true;
        }
        // not handled back pressed pass the bomb
        return false;
    }

    private static class Adapter extends FragmentPagerAdapter {

        private Resources resources;

        public Adapter(FragmentManager fm, Context c) {
            super(fm);
            resources = c.getResources();
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = null;
            // getCount limits positions to 0..3, so one case always assigns bundle.
            switch (position) {
                case DISCOVER:
                    bundle = NavigationIntent.getCards();
                    append(bundle, BatchRequestDecorator.class);
                    append(bundle, CurrentLocationDecorator.class);
                    break;

                case FRIENDS:
                    bundle = NavigationIntent.getFriendsFeed();
                    append(bundle, EmptyStateDecorator.Following.class);
                    append(bundle, NoCameraLayoutInstigator.class);
                    break;

                case NEWS:
                    bundle = NavigationIntent.getNews();
                    append(bundle, NoCameraLayoutInstigator.class);
                    // MissionsInNewsDecorator heads the news with the missions strip: a presenter screen, its list RequestDecorator's
                    DecoratorsPlugin.setPresenterBuilder(bundle, new Presenter.Builder().addDecorator(RequestDecorator.class).addDecorator(MissionsInNewsDecorator.class));
                    bundle.putString("NavIntent.key.path", "news");
                    Fragment news = new ScreenFragment();
                    news.setArguments(bundle);
                    return news;

                case PROFILE:
                    bundle = NavigationIntent.getOwnProfile();
                    append(bundle, NoCameraLayoutInstigator.class);
                    append(bundle, EmptyStateDecorator.OwnProfilePhotos.class);
                    break;
            }

            // no header recycler on any of the pages
            detach(bundle, HeaderRecyclerDecorator.class);
            // A new fragment on every call. FragmentPagerAdapter calls getItem only when no
            // fragment exists yet for that position.
            RecyclerViewFragment fragment = new RecyclerViewFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return COUNT;
        }
    }
}
