/*
 * Adds the album options menu for signed-in users and turns taps on its items into OnTap.MenuItem
 * bus events carrying an action code and the album. The album is looked up in AlbumStorage by the
 * id argument each time it is needed, not cached.
 */
package com.cybetor.obvitro.fragment.decorator.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.storage.AlbumStorage;
import com.obvitro.sdk.Album;
import com.squareup.otto.Bus;

public class AlbumMenuDecorator extends Decorator implements Decorator.MenuDecorator {

    private Bus bus;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        if (bus == null) {
            bus = BusService.get(fragment.getActivity());
        }

        albumId = fragment.getArguments().getString("NavIntent.key.albumId");
    }

    @Override
    public void onCreateOptionsMenu(Fragment fragment, Toolbar toolbar) {
        // Without an account, no menu is inflated at all.
        if (App.the().hasAccount()) {
            toolbar.inflateMenu(R.menu.menu_frag_album);

            Menu menu = toolbar.getMenu();

            MenuItem locationSettings = menu.findItem(R.id.album_fsq_attribution);
            if (locationSettings != null) {
                // The attribution item shows only for albums whose type is "venue"; an album
                // missing from storage hides it.
                locationSettings.setVisible("venue".equals(albumType()));
            }

            // Hide, unhide and invite start hidden; a missing item throws a NullPointerException,
            // which ends this block early and leaves the later items as they were.
            try {
                menu.findItem(R.id.album_hide).setVisible(false);
                menu.findItem(R.id.album_unhide).setVisible(false);
                menu.findItem(R.id.album_invite).setVisible(false);
            } catch (NullPointerException e) {

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnResult = false;
        Album album = album();

        // With no album in storage, no tap is handled and false is returned.
        if (album != null) {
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

            // Items outside the five mapped ids leave action null and return false.
            if (action != null) {
                bus.post(new OnTap.MenuItem(item, action, album));
                returnResult = true;
            }
        }

        return returnResult;
    }

    String albumId;

    Album album() {
        Album album = null;

        try {
            // Any storage exception is swallowed and treated as an absent album.
            album = AlbumStorage.getInstance().get(albumId);
        } catch (Exception e) {

        }

        return album;
    }

    String albumType() {
        Album album = album();

        return album == null ? null : album.type;
    }

}
