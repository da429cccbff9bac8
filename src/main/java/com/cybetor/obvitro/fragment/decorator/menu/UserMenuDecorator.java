/*
 * Adds the user-profile menu to a fragment's toolbar and keeps its block and share items in step
 * with the shown user's data. onCreate reads the user id from the fragment arguments and gets a
 * bus. onCreateOptionsMenu inflates the menus, but only when the app has an account; it looks up
 * the block and share items and binds an ObservableUser, which onStart subscribes to and onStop
 * unsubscribes from. onDataUpdate adjusts the items, and onOptionsItemSelected turns taps into
 * OnTap.MenuItem events posted on the bus.
 */
package com.cybetor.obvitro.fragment.decorator.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.InstagramImportActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableUser;
import com.obvitro.sdk.User;
import com.squareup.otto.Bus;

public class UserMenuDecorator extends Decorator implements Decorator.MenuDecorator, AbstractObservableData.ObservableDataListener<User> {

	/**
	 * Read from the fragment arguments in onCreate; decides between own-profile and other-user
	 * menus and which ObservableUser is bound.
	 */
	String userId;
	private ObservableUser observableUser;
	private MenuItem blockUserItem;
	private MenuItem shareItem;
	private Bus bus;

	@Override public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
		userId = fragment.getArguments().getString("NavIntent.key.userId");

		// The bus is fetched only when unset; onDestroy clears it, so the next onCreate fetches it
		// again.
		if(bus == null)
			bus = BusService.get(fragment.getActivity());
	}

	@Override
	public void onDestroy() {
		bus = null;
	}

	@Override public void onStart() {
		if(observableUser!=null) // it can be null in case onCreateOptionsMenu() wasn't called earlier
			observableUser.addListener(this);
	}

	@Override public void onStop() {
		if(observableUser!=null) // it can be null in case onCreateOptionsMenu() wasn't called earlier
			observableUser.removeListener(this);
	}

	/**
	 * The items belong to the destroyed view's toolbar. Once cleared, onDataUpdate skips them
	 * until onCreateOptionsMenu binds new ones.
	 */
	@Override public void onDestroyView() {
		blockUserItem = null;
		shareItem = null;
		observableUser = null;
	}

	/**
	 * The block title changes only while that item is visible, so on the own profile, where it is
	 * hidden, nothing changes. Example: data.blocked true gives the title unblock_user and a
	 * hidden share item.
	 */
	@Override public void onDataUpdate(User data) {
		if(blockUserItem!=null && blockUserItem.isVisible()) {
			blockUserItem.setTitle(data.blocked ? R.string.unblock_user : R.string.block_user);
		}

		if(shareItem!=null)
			shareItem.setVisible(!data.blocked);
	}

	/**
	 * Without an account nothing is inflated and observableUser stays null, so onStart and onStop
	 * skip the listener.
	 */
	@Override public void onCreateOptionsMenu(Fragment f, Toolbar toolbar) {
		if(App.the().hasAccount()) {
			// inflate the basic user menu
			toolbar.inflateMenu(R.menu.menu_user);

			// inflate other, conditional options
			if (Tools.myself(userId)) {
				toolbar.inflateMenu(R.menu.menu_self_user);

				// The import item is made visible only on the user's own profile and only when
				// Instagram import is enabled.
				if (InstagramImportActivity.isInstagramEnabled())
					toolbar.getMenu().findItem(R.id.menu_item_import_instagram).setVisible(true);
			}
			toolbar.getResources();
			Menu menu = toolbar.getMenu();
			blockUserItem = menu.findItem(R.id.menu_item_user_block);
			shareItem = menu.findItem(R.id.menu_item_user_share);

			// On the own profile the share item is relabelled for sharing the profile, and the
			// block item is hidden.
			if (Tools.myself(userId)) {
				menu.findItem(R.id.menu_item_user_share).setTitle(R.string.label_share_profile);
				blockUserItem.setVisible(false);
			}

			// Pushes any data already held through onDataUpdate, so the items are right before the
			// first listener callback. Null data leaves the items as inflated.
			observableUser = ObservableUser.get(userId);
			User user = observableUser.getData();
			if(user!=null)
				onDataUpdate(user);
		}
	}

	/**
	 * Share and block post events carrying the current user and return true. If no user data is
	 * loaded yet, they break out and return false. The other known ids map to a fixed action code
	 * posted in a plain OnTap.MenuItem, and unknown ids return false.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		Integer action = null;
		switch (item.getItemId()) {
			case R.id.menu_item_settings:
				action = 5;
				break;
			case R.id.menu_item_liked_photos:
				action = 1;
				break;
			case R.id.menu_item_favorite_albums:
				action = 2;
				break;
			case R.id.menu_item_import_instagram:
				action = 15;
				break;
			case R.id.menu_item_find_friends:
				action = 6;
				break;
			case R.id.menu_item_user_share:
				User user = observableUser.getData();
				if (user != null) {
					bus.post(new OnTap.MenuItem(item, 4, user));
					return true;
				}
				break;
			case R.id.menu_item_user_block:
				user = observableUser.getData();
				if (user != null) {
					// Passes the negation of the current blocked flag; for example, a blocked user
					// gives false.
					bus.post(new OnTap.MenuItem.UserAction(item, !user.blocked, user, 3));
					return true;
				}
				break;
		}
		if(action!=null) {
			bus.post(new OnTap.MenuItem(item, action));
			return true;
		}

		return false;
	}
}
