/*
 * Puts a save item on the toolbar that starts disabled, and owners switch it with setEnabled. Taps
 * are not handled here, because onOptionsItemSelected always returns false.
 */
package com.cybetor.obvitro.fragment.decorator.settings;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.decorator.Decorator;

public class SaveSettingsDecorator extends Decorator implements Decorator.MenuDecorator {

    private MenuItem saveMenuItem;

    @Override
    public void onCreateOptionsMenu(Fragment fragment, Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.menu_save);
        // Adds right-side padding of margin_normal to the toolbar.
        toolbar.setPadding(0, 0, fragment.getResources().getDimensionPixelSize(R.dimen.margin_normal), 0);

        saveMenuItem = toolbar.getMenu().findItem(R.id.menu_item_save);
        saveMenuItem.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Calls made before the menu exists are ignored, so the item still starts disabled when the
     * menu is created.
     */
    public void setEnabled(boolean enabled) {
        if (saveMenuItem != null) saveMenuItem.setEnabled(enabled);
    }
}
