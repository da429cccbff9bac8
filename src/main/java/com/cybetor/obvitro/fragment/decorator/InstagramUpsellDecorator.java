/*
 * Shows a one-time snackbar offering Instagram import when the user selects the pager tab at
 * position 3. applyIfNecessary decides while the fragment arguments are being built whether to add
 * this decorator at all. Once it is attached, the tab listener re-checks the persisted shown flag,
 * records it and shows the snackbar. Tapping the action posts an InstagramImporter tap event on
 * the bus.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybetor.obvitro.InstagramImportActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.etc.ObvitroDebugSettings;
import com.cybetor.obvitro.utils.PagerTabController;
import com.cybetor.obvitro.utils.Persistence;
import com.cybetor.obvitro.utils.SnackbarDismiss;
import com.squareup.otto.Bus;

public class InstagramUpsellDecorator extends Decorator implements PagerTabController.Listener {
    /**
     * Persisted boolean; it is checked both when deciding to attach and on each tab selection, and
     * set when the snackbar is shown.
     */
    private static final String KEY_SHOWN = Persistence.key(InstagramUpsellDecorator.class, "shown");

    public static void applyIfNecessary(Bundle args) {
        if (InstagramImportActivity.isInstagramEnabled()) {
            // The debug setting forces the decorator in; otherwise it is added only if the import
            // was not offered during signup and the snackbar was never shown.
            if (ObvitroDebugSettings.SHOW_INSTAGRAM_SNACKBAR || (!InstagramImportActivity.wasShownDuringSignup() && !Persistence.getB(KEY_SHOWN))) {
                append(args, InstagramUpsellDecorator.class);
            }
            // The debug override is reset whenever Instagram is enabled, so it forces at most one
            // attachment.
            ObvitroDebugSettings.SHOW_INSTAGRAM_SNACKBAR = false;
        }
    }

    private Fragment fragment;

    @Override public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.fragment = fragment;
    }

    @Override public void onDestroy() {
        this.fragment = null;
    }

    @Override public void onReselected(int position) {

    }

    @Override public void onSelected(int position, int tabAction) {
        // Re-checks the flags because the decorator stays attached after the first display; only
        // position 3 triggers the snackbar.
        if (fragment != null && !InstagramImportActivity.wasShownDuringSignup() && !Persistence.getB(KEY_SHOWN) && position == 3) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                // The coordinator is preferred as the snackbar parent, with the activity content
                // view as fallback.
                View root = activity.findViewById(R.id.coordinator);
                if (root == null) {
                    root = activity.findViewById(android.R.id.content);
                }
                ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
                if (pager != null && root != null) {
                    // The flag is written before showing, so the snackbar does not reappear even
                    // if it is dismissed without an answer.
                    Persistence.setB(KEY_SHOWN, true);
                    Snackbar snackbar = Snackbar.make(root, R.string.instagram_import_snackbar, Snackbar.LENGTH_INDEFINITE);
                    // Hands the pager and page 3 to SnackbarDismiss, which governs dismissal of
                    // this otherwise indefinite snackbar.
                    SnackbarDismiss.outOfPageNumber(snackbar, pager, 3);
                    snackbar.setAction(R.string.action_yes, new LoadInstagramImportarClickListener());
                    snackbar.show();
                }
            }
        }
    }

    public static class LoadInstagramImportarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The bus is resolved from the clicked view's context, so the listener needs no
            // reference to the decorator or fragment.
            Bus bus = BusService.get(view.getContext());
            bus.post(new OnTap.InstagramImporter(view, view, 0));
        }
    }
}
