package com.cybetor.obvitro.fragment.decorator;

import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Decorator handling the fragment's options menu.
 */
public class MenuDecorator extends Decorator {

    /**
     * The defaults do nothing, so subclasses override only the callbacks they need.
     */
    public void onCreateOptionsMenu(Fragment fragment, Menu menu, MenuInflater menuInflater) {
    }

    public void onPrepareOptionsMenu(Fragment fragment, Menu menu) {
    }

    /**
     * Gets called when menu item is selected
     *
     * @return {@code true} if menuItem was consumed, otherwise {@code false}
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // By default no item is consumed.
        return false;
    }

}
