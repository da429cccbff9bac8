package com.cybetor.obvitro.fragment.decorator;

import android.support.v4.app.Fragment;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Decorator handling the fragment's options menu, which is the menu of the fragment's toolbar.
 */
public class MenuDecorator extends Decorator implements Decorator.MenuDecorator {

    @Override
    public void onCreateOptionsMenu(Fragment fragment, Toolbar toolbar) {
        onCreateOptionsMenu(fragment, toolbar.getMenu(), new SupportMenuInflater(toolbar.getContext()));
        onPrepareOptionsMenu(fragment, toolbar.getMenu());
    }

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
