/*
 * Ties a DrawerLayout with left and right drawers to the action bar home indicator and to
 * user-visible hints of the drawer and content fragments. The constructor registers it as drawer
 * listener and back-stack listener, and updateState runs again on each drawer state change,
 * back-stack change and options item. updateState gives the visible hint to one of the left, right
 * or content fragments and enables the drawer indicator only when the left drawer is open, or when
 * no drawer is open, neither is locked closed and the back stack is empty. Opening a drawer sends
 * a Track event.
 */
package com.cybetor.obvitro.navi;

import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.NewsMenuFragment;
import com.cybetor.obvitro.utils.Track;

public class NavigationDrawerToggle extends ActionBarDrawerToggle implements FragmentManager.OnBackStackChangedListener {

	private DrawerLayout drawerLayout;
	private final FragmentManager fragmentManager;

	public NavigationDrawerToggle(FragmentActivity activity, DrawerLayout drawerLayout) {
		super(activity, drawerLayout,
				R.drawable.actionbar_drawer,
				R.string.left_drawer_trigger,
				R.string.left_drawer_trigger);
		this.drawerLayout = drawerLayout;
		// DrawerLayout keeps a single listener, so this replaces any earlier one.
		drawerLayout.setDrawerListener(this);
		fragmentManager = activity.getSupportFragmentManager();
		fragmentManager.addOnBackStackChangedListener(this);
		// Syncs indicator and hints with the state at creation.
		updateState();
	}
	
	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
	   	// Only the two drawer ids send an event; any other view id sends nothing.
	   	switch (drawerView.getId()) {
			case R.id.leftDrawer : {
				Track.event("access menu");
				break;
			}
			case R.id.rightDrawer : {
				// The unread count is taken at the moment the drawer opens.
				new Track.Event("access news")
					.param("number of news items", NewsMenuFragment.getNewsUnreadCount())
					.send();
				break;
			}
		}
	}
	
	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
	}
	
	@Override
	public void onDrawerStateChanged(int newState) {
		super.onDrawerStateChanged(newState);
		// Recomputed on every state change, so hints follow dragging, settling and idle alike.
		updateState();
		switch (newState) {
			case DrawerLayout.STATE_DRAGGING	: // starts
				break;
			case DrawerLayout.STATE_SETTLING	:
			case DrawerLayout.STATE_IDLE		: // not moving
			default :
				break;
		}
	}

	@Override
	public void onBackStackChanged() {
		updateState();
	}

	/**
	 * State is refreshed first so the indicator is correct before the superclass decides whether
	 * to handle the item; false lets the caller handle items it did not take.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		updateState();
		if (super.onOptionsItemSelected(item)) {
			// Closes the right drawer so it is not left open beside the left one.
			if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}
			return true;
		}
		return false;
	}

	/**
	 * Left is tested first, so if both drawers report open, the left drawer wins.
	 */
	private void updateState() {
		boolean leftDrawerOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);
		boolean rightDrawerOpen = drawerLayout.isDrawerOpen(Gravity.RIGHT);
		boolean leftDrawerLocked = drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
		boolean rightDrawerLocked = drawerLayout.getDrawerLockMode(Gravity.RIGHT) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;

		Fragment leftFragment = fragmentManager.findFragmentById(R.id.leftDrawer);
		Fragment rightFragment = fragmentManager.findFragmentById(R.id.rightDrawer);
		Fragment contentFragment = fragmentManager.findFragmentById(R.id.content);
		
		if (leftDrawerOpen) {
			// left drawer open
			setDrawerIndicatorEnabled(true);
			if (leftFragment != null) leftFragment.setUserVisibleHint(true);
			if (rightFragment != null) rightFragment.setUserVisibleHint(false);
			if (contentFragment != null) contentFragment.setUserVisibleHint(false);
		}
		else if (rightDrawerOpen) {
			// right drawer open
			setDrawerIndicatorEnabled(false);
			if (leftFragment != null) leftFragment.setUserVisibleHint(false);
			if (rightFragment != null) rightFragment.setUserVisibleHint(true);
			if (contentFragment != null) contentFragment.setUserVisibleHint(false);
		}
		else {
			// Example: no drawer open, nothing locked, one back-stack entry gives false, so the
			// drawer indicator is off.
			setDrawerIndicatorEnabled(!leftDrawerLocked && !rightDrawerLocked && fragmentManager.getBackStackEntryCount() == 0);
			if (leftFragment != null) leftFragment.setUserVisibleHint(false);
			if (rightFragment != null) rightFragment.setUserVisibleHint(false);
			if (contentFragment != null) contentFragment.setUserVisibleHint(true);
		}
	}

}
