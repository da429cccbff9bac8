/*
 * Builds the album options menu. The menu is inflated and adjusted only when the app has an
 * account. Item visibility depends on the album found in AlbumStorage. Selections are turned into
 * OnTap.MenuItem events posted on the bus, each carrying a numeric action code and the album.
 */
package com.cybetor.obvitro.fragment.decorator;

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
import com.cybetor.obvitro.storage.AlbumStorage;
import com.obvitro.sdk.Album;
import com.squareup.otto.Bus;

public class AlbumMenuDecorator extends MenuDecorator {

    @Override
    public void onCreate(Fragment f, @Nullable Bundle savedInstanceState) {
        if (bus == null) {
            bus = BusService.get(f.getActivity());
        }
        albumId = f.getArguments().getString("NavIntent.key.albumId");
    }

    /**
     * Any exception thrown by the storage lookup is swallowed and reported as a null album.
     */
    Album album() {
        Album a = null;
        try {
            a = AlbumStorage.getInstance().get(albumId);
        } catch (Exception ex) {
            // empty
        }
        return a;
    }

    String albumType() {
        Album a = album();
        return a == null ? null : a.type;
    }

    @Override
    public void onCreateOptionsMenu(Fragment fragment, Menu menu, MenuInflater inflater) {
        if (App.the().hasAccount()) {
            inflater.inflate(R.menu.menu_frag_album, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Fragment fragment, Menu menu) {
        super.onPrepareOptionsMenu(fragment, menu);
        if (App.the().hasAccount()) {
            MenuItem mi = menu.findItem(R.id.album_fsq_attribution);
            if (mi != null) {
                // The attribution item appears only for albums whose type is "venue"; an unknown
                // album hides it.
                mi.setVisible("venue".equals(albumType()));
            }

            // A missing album or a missing menu item throws a NullPointerException, which is
            // caught and leaves the remaining items as they were.
            try {
                menu.findItem(R.id.album_hide).setVisible(!album().muted);
                menu.findItem(R.id.album_unhide).setVisible(album().muted);
                menu.findItem(R.id.album_invite).setVisible(false);
            } catch (NullPointerException ex) {
                // empty
            }
        }
    }

    /**
     * @return {@code true} if consumed, otherwise {@code false}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An item is consumed only when the album is found and the item id maps to an action. For
        // example, album_hide posts action 8 and returns true.
        boolean handled = false;
        Album a = album();
        if (a != null) {
            Integer action = null;
            switch (item.getItemId()) {
                case R.id.album_hide:
                    action = 8;
                    break;
                case R.id.album_unhide:
                    action = 9;
                    break;
                case R.id.album_fsq_attribution:
                    action = 10;
                    break;
                case R.id.album_share:
                    action = 11;
                    break;
                case R.id.album_invite:
                    action = 12;
                    break;
            }

            if (action != null) {
                bus.post(new OnTap.MenuItem(item, action, a));
                handled = true;
            }
        }

        return handled;
    }

    private Bus bus;
    String albumId;
}
