/*
 * Base class for navigation screens. A subclass describes itself through overridable hooks for
 * title, flag bits, whether it owns the action bar, and bar background. When it becomes visible,
 * the fragment that owns the bar sets up the bar, the title, the camera button and the news menu,
 * unless an ancestor AbstractNavigationFragment already owns the bar. Top-level fragments that are
 * not full screen follow the action bar height between onResume and onPause and apply it as top
 * padding through a posted runnable. Navigation requests go to a parent NavigationListener first
 * and then to the activity captured in onAttach.
 */
package com.cybetor.obvitro.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.MainDialogActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.callback.ActionBarHeightDetector;
import com.cybetor.obvitro.navi.NavigationIntent;

public abstract class AbstractNavigationFragment extends TrackFragment
	implements ActionBarHeightDetector.ActionBarHeightChangeListener{

	private ActionBarHeightDetector actionBarHeightDetector = new ActionBarHeightDetector(this);
	private NavigationIntent.Listener navigationListener;
	
	public static interface NavigationListener {
		public void onNavigateTo(Bundle bundle);
	}
	
	/**
	 * Each flag is its own bit, so getFlags can combine several with |.
	 */
	protected static final int FLAG_NO_CAMERA_BUTTON = 1; 
	protected static final int FLAG_NO_NEWS_MENU = 1 << 1;
	protected static final int FLAG_NO_BOTTOM_PADDING = 1 << 2;
	protected static final int FLAG_FULL_SCREEN = 1 << 3;
	protected static final int FLAG_NO_PULL_TO_REFRESH = 1 << 4;
	protected static final int FLAG_FORCE_FOOTER_SPINNER = 1 << 5;
	protected static final int FLAG_NO_CHANGE_CAMERA_BUTTON = 1 << 6;
	protected static final int FLAG_NO_SCROLL_TO_TOP = 1 << 7;
	protected static final int FLAG_NO_FOOTER = 1 << 8;
	protected static final int FLAG_NO_REQUEST_MANAGER = 1 << 9;
	protected static final int FLAG_NO_FLOATING_FOOTER = 1 << 10;
	
	protected int getTitleId() {
		return 0;
	}
	
	protected String getTitle() {
		int id = getTitleId();
		// A title id of 0 (the default) gives an empty title instead of a resource lookup.
		return id>0 ? getString(id) : "";
	}
	
	protected int getFlags() {
		return 0;
	}
	
	protected void setupActionBar(ActionBar ab) {
		// Even with no action bar the title is still set, which lets a MainDialogActivity show it
		// as a fake title.
		if (ab==null)
			setTitle();
			else {
				// A null background keeps whatever background the bar already has.
				if (getActionBarBackgroundDrawable() != null)
					ab.setBackgroundDrawable(getActionBarBackgroundDrawable());
				ab.setDisplayUseLogoEnabled(false);
				ab.setIcon(R.drawable.actionbar_icon);
				ab.setHomeButtonEnabled(true);
			    ab.setDisplayShowHomeEnabled(true);
			    ab.setDisplayHomeAsUpEnabled(true);
			    ab.setDisplayShowTitleEnabled(true);
				setTitle();
			    ab.setSubtitle(null);
			    ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			    ab.setCustomView(null);
			    ab.setDisplayShowCustomEnabled(false);
			}				
	}
	
	protected void notifyTitleChanged() {
		// Only a visible fragment that owns the bar, with no owning ancestor, may rewrite the
		// title, so hidden pages cannot overwrite it.
		if (getUserVisibleHint() && isActionBarFragment() && !parentIsActionBarFragment(this))
			setTitle();
	}
	
	private void setTitle() {
		if (getActivity()!=null && getActivity().getActionBar() != null)
			getActivity().getActionBar().setTitle(getTitle());
		else if(getActivity() instanceof MainDialogActivity)
			((MainDialogActivity)getActivity()).setFakeTitle(getTitle());
	}
	
	protected boolean isActionBarAvailable() {
		return getUserVisibleHint() && isActionBarFragment() &&
				isResumed() && getActivity()!=null && getActivity().getActionBar()!=null;
	}

	/**
	 * True if this fragment needs to modify its containing action bar.
	 * This will not be used if we have a parent AbstractNavigationFragment. The parent will
	 * take control of the action bar then.
	 */
	protected boolean isActionBarFragment() {
		return false;
	}
	
	/** The background the action bar gets while this fragment owns it; null leaves it as it is. */
	protected Drawable getActionBarBackgroundDrawable() {
		return null;
	}

	private Menu menu;

	/** The options menu as last created, null before that. */
	protected Menu getMenu() {
		return menu;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The menu is kept so getMenu can reach it later; it stays null until the framework
		// creates the options menu, which only happens when setHasOptionsMenu(true) was called.
		this.menu = menu;
	}

	protected boolean hasAccount() {
		return App.the().hasAccount();
	}
	
	protected NavigationIntent.Listener getNavigation() {
		return internalNavigation;
	}
	
	protected boolean hasFlag(int value) {
		int flags = getFlags();
		// Tests one bit. For example, flags = FLAG_FULL_SCREEN | FLAG_NO_FOOTER = 8 | 256 = 264,
		// and hasFlag(FLAG_FULL_SCREEN) gives 264 & 8 = 8 > 0, so true.
		return (flags&value)>0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only fragments that own the action bar take part in the options menu.
		if (isActionBarFragment())
			setHasOptionsMenu(true);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener exists only while attached to an activity that implements it. After
		// onDetach, navigation calls return false.
		if (activity instanceof NavigationIntent.Listener)
			navigationListener = (NavigationIntent.Listener)activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		navigationListener = null;
	}

	@Override
	public void onResume() {
		if(shouldDetectActionBarHeight()) {
			// attach returns the current bar height, so the padding is right before the first
			// change callback arrives.
			int value = actionBarHeightDetector.attach(getActivity());
			setTopPadding(value);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if(shouldDetectActionBarHeight()) {
			actionBarHeightDetector.detach();
		}
		super.onPause();
	}

	private boolean shouldDetectActionBarHeight() {
		// Height tracking applies only to a top-level fragment that is neither flagged full screen
		// nor forced full screen by its navigation arguments. onPause uses the same test, so
		// attach and detach stay paired.
		boolean sub = getParentFragment() == null
			&& !hasFlag(AbstractNavigationFragment.FLAG_FULL_SCREEN);
		boolean main = getArguments()==null || !getArguments().getBoolean("NavIntent.key.forceFullScreen");
		return sub && main;
	}
	
	@Override
	public void onActionBarHeightChange(int newHeight) {
		setTopPadding(newHeight);
	}
	
	private NavigationIntent.Listener internalNavigation = new NavigationIntent.Listener() {
		@Override
		public boolean navigateTo(Bundle intent) {
			// A null bundle returns false before the parent is notified.
			if (intent==null) return false;
			if (getParentFragment()!=null && getParentFragment() instanceof AbstractNavigationFragment.NavigationListener)
				((AbstractNavigationFragment.NavigationListener)getParentFragment()).onNavigateTo(intent);
			// The parent is only notified; the result comes from the activity listener, or is
			// false when there is none.
			return navigationListener!=null ? navigationListener.navigateTo(intent) : false;
		}
		
		@Override
		public boolean navigateTo(Bundle intent, boolean isTopLevel) {
			if (getParentFragment()!=null && getParentFragment() instanceof AbstractNavigationFragment.NavigationListener)
				((AbstractNavigationFragment.NavigationListener)getParentFragment()).onNavigateTo(intent);
			return navigationListener!=null ? navigationListener.navigateTo(intent, isTopLevel) : false;
		}
	};
	
	/**
	 * -1 means no padding is pending. The runnable clears the value before applying it, so a stale
	 * run does nothing.
	 */
	private int topPaddingRunnableValue = -1;
	private Runnable setTopPaddingRunnable = new Runnable() {
		public void run() {
			int topPadding = topPaddingRunnableValue;
			topPaddingRunnableValue = -1;
			
			if (topPadding==-1 || getView()==null) return;
			getView().setPadding(
					getView().getPaddingLeft(),
					topPadding,
					getView().getPaddingRight(),
					getView().getPaddingBottom());
		}
	};
	
    @Override
    protected void onBecomeVisible() {
		super.onBecomeVisible();
    	// Fragments that do not own the bar, or that sit under an ancestor that does, leave the
    	// bar, the camera and the news menu alone.
    	if (!isActionBarFragment() || parentIsActionBarFragment(this)) return;

		Activity activity = getActivity();
		if (activity==null) return;

		setupActionBar(activity.getActionBar());

		if (activity instanceof MainActivity) {
            // The camera button changes only inside MainActivity and only without
            // FLAG_NO_CHANGE_CAMERA_BUTTON; FLAG_NO_CAMERA_BUTTON then chooses hide over show.
            if (!hasFlag(FLAG_NO_CHANGE_CAMERA_BUTTON)){
                if(!hasFlag(FLAG_NO_CAMERA_BUTTON)) CameraFragment.showCamera();
                else CameraFragment.hideCamera();
            }
		}
		
		setNewsMenuVisibility(!hasFlag(FLAG_NO_NEWS_MENU));
	}
	
	private void setNewsMenuVisibility(boolean visible) {
		Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag("NewsMenuFragment.TAG");
		if (f!=null) f.setMenuVisibility(visible);
    }
    
    private static boolean parentIsActionBarFragment(Fragment f) {
    	// The walk goes up through ancestors only while they are AbstractNavigationFragments and
    	// stops at the first ancestor that is not one.
    	for(Fragment parent = f.getParentFragment(); parent instanceof AbstractNavigationFragment; parent = parent.getParentFragment()) {
			if (((AbstractNavigationFragment)parent).isActionBarFragment())
				return true;
    	}
    	return false;
    }

	private void setTopPadding(int topPadding) {
		if (getView()==null) return;
		// Any pending update is cancelled first, so several height changes before the next UI pass
		// apply only the last value.
		getView().removeCallbacks(setTopPaddingRunnable);
		topPaddingRunnableValue = topPadding;
		getView().post(setTopPaddingRunnable);
	}
}
