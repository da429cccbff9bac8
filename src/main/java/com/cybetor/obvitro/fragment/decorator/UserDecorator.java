/*
 * Decorates a floating-header view pager fragment that shows one user's profile, using the user id
 * from the fragment arguments. It supplies a tabbed header view and a three-page adapter (photos,
 * followers, following) to the host, and it can supply a toolbar handler. Tab clicks move the
 * pager, pager callbacks move the header's tab strip, and reselecting a tab posts a ScrollToTop
 * event on the bus. An ObservableUser created in onViewCreated feeds updates while the fragment is
 * resumed, so onViewCreated must run before onResume. A restricted or blocked user hides the
 * pager, shows a lazily inflated blocked-user view and empties the adapter; the nested
 * UserListDecorator ties each page's scrolling to a UserToolbar parallax.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.ScrollToTop;
import com.cybetor.obvitro.fragment.BaseViewPagerFragment;
import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.cybetor.obvitro.fragment.FloatingHeaderViewPagerFragment;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.toolbar.ToolbarHandler;
import com.cybetor.obvitro.toolbar.TransparentToolbarHandler;
import com.cybetor.obvitro.toolbar.UserToolbar;
import com.cybetor.obvitro.widgets.FixedTabStrip;
import com.cybetor.obvitro.widgets.UserHeaderView;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.sdk.User;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class UserDecorator extends Decorator
        implements Decorator.PagerDecorator, Decorator.PagerInstigator, Decorator.ToolbarInstigator, FixedTabStrip.OnTabClickListener, AbstractObservableData.ObservableDataListener<User> {

    /**
     * Decorates a RecyclerViewFragment page; its parallax work runs only when the page sits inside
     * a fragment that carries UserDecorator.
     */
    public static class UserListDecorator extends Decorator
            implements Decorator.ScrollListenerDecorator, Decorator.ToolbarInstigator {

        private RecyclerViewFragment fragment;
        private boolean handlesTransparency;
        private UserToolbar toolbarHandler;

        @Override
        public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
            super.onCreate(fragment, savedInstanceState);
            this.fragment = (RecyclerViewFragment) fragment;
            // true only when embedded in a parent fragment decorated with UserDecorator
            handlesTransparency = false;
            if (fragment.getParentFragment() instanceof DecoratedFragment) {
                DecoratedFragment parent = (DecoratedFragment) fragment.getParentFragment();
                // Besides the parent check, a top-level fragment never handles transparency, and a
                // parent that is not a DecoratedFragment leaves the flag false.
                handlesTransparency = !this.fragment.isTopLevelFragment() && parent.decorators().hasType(UserDecorator.class);
            }
        }

        @Override
        public UserToolbar getToolbarHandler(Fragment f) {
            // Built once and cached, so the scroll callbacks, setup and teardown all work on the
            // same toolbar; the second argument is true when this page does not handle
            // transparency.
            if (toolbarHandler == null) {
                toolbarHandler = new UserToolbar(
                        fragment.getArguments().getString("NavIntent.key.userId"), !handlesTransparency);
            }
            return toolbarHandler;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Both scroll callbacks recompute the parallax, so the toolbar follows every scroll
            // step and state change.
            getToolbarHandler(fragment).calculateParallax();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            getToolbarHandler(fragment).calculateParallax();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (handlesTransparency) {
                BaseViewPagerFragment parent = (BaseViewPagerFragment) fragment.getParentFragment();
                View header = parent.header;
                // Parallax is anchored to the parent pager's header and this page's recycler id;
                // without a header no parallax is set up.
                if (header != null) {
                    getToolbarHandler(fragment).instantiateParallax(header, fragment.recycler.getId());
                }
            }
        }

        @Override
        public void onDestroyView() {
            // Uses the same condition as onViewCreated, so only pages that may have set up
            // parallax tear it down.
            if (handlesTransparency) {
                UserToolbar toolbar = getToolbarHandler(fragment);
                toolbar.tearDownParallax();
            }
        }
    }

    /**
     * Both are set in onCreate; the bus is fetched only once per decorator instance and kept
     * across later onCreate calls.
     */
    private String userId; private Bus bus;
    private ObservableUser observableUser;

    private UserHeaderView header;
    private View blockedUser;
    private TextView blockedUserText;

    /**
     * Set in onCreate and cleared in onDestroy; the tab, page-change and bus callbacks all
     * dereference it, so they must not fire after onDestroy.
     */
    FloatingHeaderViewPagerFragment fragment;
    private Adapter adapter;
    private ViewPager.SimpleOnPageChangeListener headerOnPageChangeListener;
    {
        // Turns the pager's pull-to-refresh off while the user drags between pages and back on
        // once the pager is idle or settling.
        headerOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

            @Override public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING: {
                        fragment.pagerRefresh.setEnabled(false);
                        break;
                    }
                    case ViewPager.SCROLL_STATE_IDLE:
                    case ViewPager.SCROLL_STATE_SETTLING: {
                        fragment.pagerRefresh.setEnabled(true);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.fragment = (FloatingHeaderViewPagerFragment) fragment;
        if (bus == null)
            bus = BusService.get(fragment.getActivity());
        userId = fragment.getArguments().getString("NavIntent.key.userId");
    }

    @Override
    public void onDestroy() {
        fragment = null;
    }

    @Override
    public void onTabSelected(int tabIndex) {
        // send selection to view pager
        fragment.getViewPager().setCurrentItem(tabIndex, false);
    }

    @Override
    public void onTabReselected(final int tabIndex) {
        // send selection to fragment
        bus.post(new ScrollToTop(fragment.getCurrentFragment()));
    }

    @Subscribe
    public void onScrollToTopEvent(ScrollToTop event) {
        // An event aimed at this pager fragment is forwarded one level down as a new event for the
        // current child page.
        if (fragment == event.fragment) {
            bus.post(new ScrollToTop(fragment.getCurrentFragment()));
        }
    }

    @Override
    public PagerAdapter getPagerAdapter(FragmentManager fm) {
        // One adapter per view lifetime; onDestroyView clears it, so the next view builds a fresh
        // one.
        if (adapter == null)
            adapter = new Adapter(fm, userId);
        return adapter;
    }

    @Override
    public View getHeaderView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false; the caller places the returned view.
        header = (UserHeaderView) inflater.inflate(R.layout.rv_view_user_header, container, false);
        header.setTabClickListener(this);
        header.setOnPageChangeListener(headerOnPageChangeListener);
        header.setUserId(userId);
        return header;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cached user, if any, is applied at once so the blocked state shows before any update
        // arrives; the listener itself is attached only in onResume.
        observableUser = new ObservableUser(userId);

        final User user = observableUser.getData();
        if (user != null) {
            updateBlockedStatus(user);
        }
    }

    @Override
    public void onDestroyView() {
        if (header != null) { // detach the header's listeners
            header.setTabClickListener(null);
            header.setOnPageChangeListener(null);
        }

        // Relies on onViewCreated having created observableUser.
        observableUser.setListener(null);
        observableUser = null;
        header = null;
        adapter = null;
    }

    @Override
    public int getHeaderViewHeight() {
        final Resources resources = fragment.getResources();
        // The total height is the user header plus the tab strip, both read as pixel offsets from
        // dimension resources.
        return resources.getDimensionPixelOffset(R.dimen.header_user_height)
                + resources.getDimensionPixelOffset(R.dimen.tab_strip_size);
    }

    @Override
    public void onPageSelected(int position) {
        // Each of the three pager callbacks forwards to the header's tab strip so the indicator
        // follows the pager, and does nothing once the header is gone.
        if (header != null)
            header.tabs.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (header != null)
            header.tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (header != null)
            header.tabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener and bus registrations live only while resumed; onPause removes them in
        // reverse order before calling super.
        observableUser.setListener(this);
        if (header != null) bus.register(header);
        bus.register(this);
    }

    @Override
    public void onPause() {
        observableUser.setListener(null);
        bus.unregister(this);
        if (header != null) bus.unregister(header);

        super.onPause();
    }

    @Override
    public void onDataUpdate(User data) {
        updateBlockedStatus(data);
    }

    private void updateBlockedStatus(User data) {
        // Restricted and blocked are treated alike for what is shown.
        boolean isBlockedUser = data.restricted || data.blocked;

        // The stub is inflated only the first time; the inflated view carries its own header,
        // forced into the blocked look.
        if (isBlockedUser && blockedUser == null) { // inflate lazy
            blockedUser = fragment.blockedUserStub.inflate();
            blockedUserText = (TextView) blockedUser.findViewById(R.id.text);

            final UserHeaderView header = (UserHeaderView) blockedUser.findViewById(R.id.pager_header_id);
            header.setForceBlocked(true);
            header.setUserId(userId);
        }

        if (isBlockedUser) {
            // switch the toolbar to transparent
            bus.post(new TransparentToolbarHandler());
        }

        // Restricted wins over blocked for the message; when neither is set the text is left as it
        // was.
        if (data.restricted) {
            blockedUserText.setText(R.string.restricted_user_blocked_adapter_text);
        }
        else if (data.blocked) {
            blockedUserText.setText(R.string.block_user_blocked_adapter_text);
        }

        // Example: a blocked user gives hidden pager content, a visible blocked view and an
        // adapter count of 0; after unblocking the content shows again and the count is back to 3.
        fragment.pagerContent.setVisibility(isBlockedUser ? View.GONE : View.VISIBLE);
        if (blockedUser != null) blockedUser.setVisibility(isBlockedUser ? View.VISIBLE : View.GONE);
        if (adapter != null) adapter.blockUser(isBlockedUser);
    }

    @Override
    public ToolbarHandler getToolbarHandler(Fragment fragment) {
        // Returns a transparent handler only for a restricted or blocked user, and null otherwise.
        User user = observableUser.getData();
        if (user != null && (user.restricted || user.blocked)) {
            return new TransparentToolbarHandler();
        }
        return null;
    }

    private static class Adapter extends FragmentPagerAdapter {

        private final String userId; // send as a Bundle argument to each fragment
        private boolean isUserBlocked = false;

        public Adapter(FragmentManager fragmentManager, String userId) {
            super(fragmentManager);
            this.userId = userId;
        }

        void blockUser(boolean value) {
            isUserBlocked = value;
            // Notifying makes the pager re-read getCount, which is how its pages disappear or
            // return.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int key) {
            Bundle args = null;
            // Key 0 is photos, with an extra empty-state decorator on the viewer's own profile;
            // keys 1 and 2 are followers and following with grid columns applied. Any other key
            // leaves args null.
            switch (key) {
                case 0: {
                    args = NavigationIntent.getUserPhotos(userId);
                    if (App.isSelf(userId)) Decorator.append(args, EmptyStateDecorator.OwnProfilePhotos.class);
                    GridDecorator.apply(args);
                    break;
                }
                case 1: {
                    args = NavigationIntent.getFollowers(userId);
                    ColumnsDecorator.applyIfNecessary(args, R.integer.number_grid_cols, R.dimen.grid_cols_padding);
                    break;
                }
                case 2: {
                    args = NavigationIntent.getFollowing(userId);
                    ColumnsDecorator.applyIfNecessary(args, R.integer.number_grid_cols, R.dimen.grid_cols_padding);
                    break;
                }
            }

            final Fragment fragment = new RecyclerViewFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override public int getCount() {
            return isUserBlocked ? 0 : 3;
        }
    }
}
