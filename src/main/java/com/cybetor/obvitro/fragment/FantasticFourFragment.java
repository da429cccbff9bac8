/*
 * Hosts four tab pages in a ViewPager and keeps the action bar tabs and the pager in step both
 * ways: a tab click sets the pager item, and a swipe selects the matching tab and retitles the
 * action bar. The account flag ab_show_friends swaps the first two pages, so titles, icons, page
 * fragments, tracking events and the saved root screen name all follow that swap. Tab and swipe
 * tracking share Debounce keys built from the position, and onResume seeds the key of the current
 * tab. Between onStop and onStart the pager shows a bitmap snapshot of the visible page as its
 * background.
 */
package com.cybetor.obvitro.fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.callback.ActionBarHeightDetector;
import com.cybetor.obvitro.drawables.FixedBitmapDrawable;
import com.cybetor.obvitro.drawables.SpaceSpan;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.DeviceInfo;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.squareup.picasso.Picasso;

/**
 * Host for the tabs: discover, friends, missions and profile.
 */
public class FantasticFourFragment extends AbstractNavigationFragment implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
	public static final String TAG = "TheFantasticFourFragment.TAG";

    /**
     * Pager positions. With ab_show_friends set, DISCOVER holds the friends page and FRIENDS holds
     * the discover page, so these names describe only the default order.
     */
    private static final int DISCOVER = 0;
    private static final int FRIENDS = 1;
    private static final int MISSIONS = 2;
    private static final int PROFILE =  3;

    // key: 0:discover; 1:friends; 2:missions; 3:profile
	private static final int[] A_TITLES = new int[] {
			R.string.label_discover,
			R.string.label_friends_feed,
			R.string.label_missions,
			R.string.label_profile
	};

	private static final int[] A_ICONS = new int[] {
			R.drawable.xml_tab_discover,
			R.drawable.xml_tab_friends,
			R.drawable.xml_tab_missions,
			R.drawable.xml_tab_profile
	};



    // key: 0:friends; 1:discover; 2:missions; 3:profile
    private static final int[] B_TITLES = new int[] {
            R.string.label_friends_feed,
            R.string.label_discover,
            R.string.label_missions,
            R.string.label_profile,
    };

    private static final int[] B_ICONS = new int[] {
            R.drawable.xml_tab_friends,
            R.drawable.xml_tab_discover,
            R.drawable.xml_tab_missions,
            R.drawable.xml_tab_profile
    };

    /**
     * Chosen once in the constructor, so an instance keeps one tab order for its whole life.
     * getCount, the tab loop and getTitleId all index these arrays by pager position.
     */
    private final int[] TITLES;
    private final int[] ICONS;

	public FantasticFourFragment() {
        super();

        // With ab_show_friends true, TITLES[0] is label_friends_feed and ICONS[0] is
        // xml_tab_friends. With it false, index 0 is the discover tab.
        TITLES = App.the().account().ab_show_friends() ? B_TITLES : A_TITLES;
        ICONS = App.the().account().ab_show_friends() ? B_ICONS : A_ICONS;
	}

	/**
	 * Creates page fragments on demand through the child fragment manager, so the pages are nested
	 * inside this fragment.
	 */
	private class Adapter extends FragmentPagerAdapter {
		public Adapter() {
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int i) {
			Fragment f = null;
			// Positions outside 0..3 fall into the default branch and get the same page as
			// position 0.
			switch (i) {
                case DISCOVER:
                default: {
                    // Position 0 holds the friends feed when the flag is set and the discover feed
                    // otherwise; position 1 holds the other one.
                    f = App.the().account().ab_show_friends() ?
                    NavigationIntent.getFragment(getChildFragmentManager(), NavigationIntent.getFriendsFeed()) :
                    NavigationIntent.getFragment(getChildFragmentManager(), NavigationIntent.getDiscoverFeed());
                    break;
                }

                case FRIENDS: {
                    f = App.the().account().ab_show_friends() ?
                    NavigationIntent.getFragment(getChildFragmentManager(), NavigationIntent.getDiscoverFeed()) :
                    NavigationIntent.getFragment(getChildFragmentManager(), NavigationIntent.getFriendsFeed());
                    break;
                }

                case MISSIONS: {
                    f = NavigationIntent.getFragment(getChildFragmentManager(), NavigationIntent.getMissions());
                    break;
                }

                case PROFILE: {
                    // Without an account the profile position gets a no-account fragment instead
                    // of the user's own profile.
                    f = hasAccount() ?
				    NavigationIntent.getFragment(getChildFragmentManager(), NavigationIntent.getOwnProfile()) :
				    new UserFragmentNoAccount();
			        break;
                }

			}

			return f;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}
	}

    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout root is itself the ViewPager and becomes this fragment's whole view.
        pager = (ViewPager) inflater.inflate(R.layout.viewpager, container, false);
        pager.setOnPageChangeListener(this);
        pager.setAdapter(new Adapter());

        // A start position passed in the arguments is applied without animation and then removed
        // from the arguments. It therefore takes effect once, not on every later onCreateView.
        if (getArguments() != null && getArguments().containsKey("NavIntent.key.position")) {
            pager.setCurrentItem(getArguments().getInt("NavIntent.key.position"), false);
            getArguments().remove("NavIntent.key.position");
        }

        return pager;
    }

    @Override
    protected boolean isActionBarFragment() {
        return true;
    }

    @Override
	public void onResume() {
        // debounce tracking of the current tab when the screen comes back
        Debounce.d("onTabSelected" + pager.getCurrentItem(), 300);

		super.onResume();
	}

    @Override
    protected boolean trackMe() {
        return false;
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    protected void setupActionBar(ActionBar ab) {
        ab.setDisplayUseLogoEnabled(false);
        ab.setIcon(R.drawable.actionbar_icon);

        ab.setHomeButtonEnabled(false);
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(false);

        DeviceInfo di = new DeviceInfo(getResources());
        // The text title is shown only in portrait.
        ab.setDisplayShowTitleEnabled(di.isPortrait());
        ab.setTitle(getTitle());
        ab.setSubtitle(null);
        ab.setCustomView(null);
        ab.setDisplayShowCustomEnabled(false);

        ActionBarHeightDetector.turnOnTabsWithAnimation(ab, getActivity());

        // change tabs
        ab.removeAllTabs();
		// Tabs are rebuilt from scratch on each setup. The second argument to addTab selects only
		// the tab whose index equals the pager's current item, so onCreateView must already have
		// set pager.
		for (int i = 0; i < TITLES.length; i++) {
			ActionBar.Tab tab = ab.newTab().setTabListener(this);
			// Only tablets in landscape get a text label, prefixed by one space that carries a
			// SpaceSpan of margin_normal pixels. Elsewhere, tabs show only an icon and keep the
			// title as content description.
			if (di.isTablet() && di.isLandscape()) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				SpaceSpan padding = new SpaceSpan(getResources().getDimensionPixelSize(R.dimen.margin_normal));
				ssb.append(" ");
				ssb.setSpan(padding, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(getResources().getString(TITLES[i]));
				tab.setText(ssb);
			}
			tab.setIcon(ICONS[i]);
			tab.setContentDescription(TITLES[i]);
			ab.addTab(tab, pager.getCurrentItem() == i);
		}
	}

	@Override
	protected int getTitleId() {
		// Reads the live pager position, so it works only after onCreateView. For example,
		// position 2 gives label_missions in either order.
		return TITLES[pager.getCurrentItem()];
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction arg1) {
        // Debounce.d runs before setCurrentItem. That call can fire onPageSelected, which builds
        // the same key, so one click can reach the debouncer twice under one key.
        boolean debounced = Debounce.d("onTabSelected" + tab.getPosition(), 100);
		pager.setCurrentItem(tab.getPosition());
        // track the tab click unless the debouncer was run for this tab
        if (!debounced) {
            switch (tab.getPosition()) {
                case DISCOVER: {
                    // Event names follow the page actually shown, so with the flag set, position 0
                    // reports access_friends.
                    String eventName = App.the().account().ab_show_friends() ? "access_friends" : "access_discover";
                    new Track.Event(eventName).gesture(1).send();
                    break;
                }

                case FRIENDS: {
                    String eventName = App.the().account().ab_show_friends() ? "access_discover" : "access_friends";
                    new Track.Event(eventName).gesture(1).send();
                    break;
                }

                case MISSIONS: {
                    new Track.Event("access_missions").gesture(1).send();
                    break;
                }

                case PROFILE: {
                    new Track.Event("access_profile_own").gesture(1).send();
                    break;
                }

            }
        }

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction arg1) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction arg1) {
		// Reselecting the visible tab scrolls its page to the top; for a nested pager page, only
		// that pager's current page scrolls. Other page types ignore the reselect.
		Fragment f = Tools.getFragmentByPosition(getChildFragmentManager(), pager, tab.getPosition());
		if (f instanceof ListFragment) {
			((ListFragment) f).scrollToTop();
		}
        else if (f instanceof AbstractViewPagerFragment) {
            ((AbstractViewPagerFragment)f).scrollToTopCurrent();
        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Image loads tagged picasso_tag are paused while the pager is dragging or settling and
		// resumed once it is idle.
		if (state != ViewPager.SCROLL_STATE_IDLE)
			Picasso.with(App.the()).pauseTag("picasso_tag");
		else
			Picasso.with(App.the()).resumeTag("picasso_tag");
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Everything here, tracking included, is skipped when no action bar is available.
		if (isActionBarAvailable()) {
			boolean debounced = Debounce.d("onTabSelected" + position, 100);
			// The index check avoids selecting a tab that already matches, such as after a tab
			// click. Otherwise the call would reach the tab listener again, and its reselect
			// handler scrolls the page to the top.
			if (getActivity().getActionBar().getSelectedNavigationIndex() != position)
				getActivity().getActionBar().setSelectedNavigationItem(position);
			getActivity().getActionBar().setTitle(getTitle());

            // track the swipe unless the debouncer was run for this tab
            if (!debounced) {
                switch (position) {
                    case DISCOVER: {
                        String eventName = App.the().account().ab_show_friends() ? "access_friends" : "access_discover";
                        new Track.Event(eventName).gesture(2).send();
                        break;
                    }

                    case FRIENDS: {
                        String eventName = App.the().account().ab_show_friends() ? "access_discover" : "access_friends";
                        new Track.Event(eventName).gesture(2).send();
                        break;
                    }

                    case MISSIONS: {
                        new Track.Event("access_missions").gesture(2).send();
                        break;
                    }

                    case PROFILE: {
                        new Track.Event("access_profile_own").gesture(2).send();
                        break;
                    }

                }
            }
		}
	}

	@Override
	public void onPause() {
        super.onPause();
		// Records which root screen was last shown, using the swapped names when the flag is set.
		// For example, position 0 with the flag on gives friends_list.
		switch (pager.getCurrentItem()) {
			case 0:
                MainActivity.currentRootScreen = App.the().account().ab_show_friends() ? "friends_list" : "discover";
                break;

            case 1:
                MainActivity.currentRootScreen = App.the().account().ab_show_friends() ? "discover" : "friends_list";
                break;

			case 2:
                MainActivity.currentRootScreen = "missions";
				break;
		}
	}

	/**
	 * Falls back to 0 if reading the pager throws, for example while pager is still null before
	 * onCreateView.
	 */
	public int getCurrentPosition() {
		int position = 0;
		try {
			position = pager.getCurrentItem();
		} catch (Exception e) {
		}
		return position;
	}
	
	/**
	 * Switches to the discover tab and scrolls it to the top.
	 */
	private Runnable gotoDiscoverAndScrollToTopRunnable = new Runnable() {
        @Override
        public void run() {

            // Discover sits at position 1 when ab_show_friends is set and at 0 otherwise.
            int position = App.the().account().ab_show_friends() ? FRIENDS : DISCOVER;

            // The page switch is instant. The page fragment is then looked up by its pager tag; if
            // it has not been added yet, the lookup gives null and no scroll happens.
            pager.setCurrentItem(position, false);
            Fragment f = getFragmentByPosition(position);
            if(f instanceof DiscoverFragment) {
                ((DiscoverFragment) f).scrollToTopAndPostponeRefresh();
            }
        }
    };
	public void gotoDiscoverAndScrollToTop() {
		// Posting to the pager's message queue runs the switch only after the work already queued
		// on the main thread.
		pager.post(gotoDiscoverAndScrollToTopRunnable);
	}
	
	/**
	 * Finds an already created page by the tag FragmentPagerAdapter gives its fragments, without
	 * asking the adapter to create one. Negative or out-of-range positions return null.
	 */
	protected Fragment getFragmentByPosition(int position) {
		Fragment fragment = null;

		if (position >= 0) {
			FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
			if (adapter != null && position < adapter.getCount()) {
				long id = adapter.getItemId(position);
				fragment = getChildFragmentManager().findFragmentByTag(makeFragmentName(id));
			}
		}

		return fragment;
	}

	private String makeFragmentName(long id) {
		// Matches FragmentPagerAdapter's naming of its fragments from view id and item id. With
		// the default getItemId the id equals the position, so pager id 42 and position 1 give
		// android:switcher:42:1.
		return "android:switcher:" + pager.getId() + ':' + id;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// we remove Tab background when fragment comes in
		pager.setBackgroundDrawable(null);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// save currently visible background of ViewPager
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
		if (adapter != null) {
			// Only a laid-out page with nonzero width and height is captured, since createBitmap
			// rejects zero sizes.
			Fragment fragment = getFragmentByPosition(pager.getCurrentItem());
			if (fragment != null && fragment.getView() != null
					&& fragment.getView().getHeight() > 0
					&& fragment.getView().getWidth() > 0){
				View v = fragment.getView();
				try {
					// RGB_565 uses two bytes per pixel, so a 1080 by 1920 page costs about 4 MB.
					// If that allocation fails, the error is swallowed and the pager keeps no
					// background.
					Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(bitmap);
					v.draw(canvas);
					FixedBitmapDrawable bitmapDrawable = new FixedBitmapDrawable(bitmap);
					pager.setBackgroundDrawable(bitmapDrawable);
				} catch (OutOfMemoryError e) { }
			}
		}
	}
}
