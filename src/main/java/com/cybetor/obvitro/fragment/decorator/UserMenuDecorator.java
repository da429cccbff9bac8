/*
 * Builds a user profile's options menu for signed-in accounts and adjusts it by whether the
 * profile is the viewer's own and whether the stored user is blocked. Selected items are turned
 * into OnTap.MenuItem events posted on the bus. onCreate reads the user id and bus and must run
 * before the menu callbacks. The user is looked up in UserStorage on every use, so it may be null
 * until it is stored.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.storage.UserStorage;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.User;
import com.squareup.otto.Bus;

public class UserMenuDecorator extends MenuDecorator {

    String userId; private Bus bus;

    /**
     * Not cached: each call goes back to UserStorage, and callers check for null.
     */
    User user() {
        return UserStorage.getInstance().get(userId);
    }

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {

        userId = fragment.getArguments().getString("NavIntent.key.userId");
        if (bus == null)
            bus = BusService.get(fragment.getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Fragment fragment, Menu menu, MenuInflater inflater) {
        if (App.the().hasAccount()) {
            inflater.inflate(R.menu.menu_user, menu);
            // The own-profile menu is added on top of the common user menu.
            if (Tools.myself(userId)) {
                inflater.inflate(R.menu.menu_self_user, menu);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Fragment fragment, Menu menu) {
        if (App.the().hasAccount()) {
            Resources resources = App.the().getResources();
            // Menu.findItem returns null for an absent item; the resulting exception is swallowed
            // and the remaining adjustments are skipped.
            try {
                if (Tools.myself(userId)) {
                    menu.findItem(R.id.menu_item_user_share).setTitle(resources.getString(R.string.label_share_profile));
                    menu.findItem(R.id.menu_item_user_block).setVisible(false);
                }

                // On the viewer's own profile the block item was already hidden, but its title is
                // still set.
                if (user() != null) {
                    menu.findItem(R.id.menu_item_user_block)
                            .setTitle(user().blocked
                                    ? resources.getString(R.string.unblock_user)
                                    : resources.getString(R.string.block_user));
                    menu.findItem(R.id.menu_item_user_share).setVisible(!user().blocked);
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Plain items map to a numeric action posted with the item. Share and block post events
        // carrying the user and return early. Without a stored user they fall through to return
        // false.
        Integer action = null;
        switch (item.getItemId()) {
            case R.id.menu_item_settings:
                action = 5;
                break;
            case R.id.menu_item_find_friends:
                action = 6;
                break;
            case R.id.menu_item_liked_photos:
                action = 1;
                break;
            case R.id.menu_item_favorite_albums:
                action = 2;
                break;

            case R.id.menu_item_user_share:
                if (user() != null) {
                    bus.post(new OnTap.MenuItem(item, 4, user()));
                    return true;
                }
                break;
            case R.id.menu_item_user_block:
                if (user() != null) {
                    // The flag is the requested new state, so a blocked user yields false, which
                    // asks for an unblock.
                    bus.post(new OnTap.MenuItem.BlockUser(item, !user().blocked,
                        user(), 3));
                    return true;
                }
                break;
        }
        if (action==null)
            return false;
        bus.post(new OnTap.MenuItem(item, action));
        return true;
    }
}
