/*
 * Offers an Instagram import snackbar at most once, when the user lands on their own photos page.
 * configFor decides whether the decorator applies. onEnterScope records that page's index from the
 * page list. onPageSelected rechecks each condition, stores the shown flag, then shows an
 * indefinite snackbar whose Yes action posts an importer tap on the bus.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.InstagramImportActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.etc.ObvitroDebugSettings;
import com.cybetor.obvitro.utils.Persistence;
import com.cybetor.obvitro.utils.SnackbarDismiss;
import com.obvitro.router.AbstractRouter;
import com.squareup.otto.Bus;

import java.util.ArrayList;

import mortar.MortarScope;

public class InstagramUpsellDecorator extends Deco {

    /*
     * Show snackbar to connect to instagram
     */

    private static final String KEY_SHOWN = "com.cybetor.obvitro.fragment.decorator.InstagramUpsellDecorator.key.shown";

    /**
     * Returns false whenever Instagram import is disabled. Otherwise it returns true if the debug
     * flag is set, or if the upsell was neither shown during signup nor recorded as shown.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object config, Bundle bundle) {
        if(!InstagramImportActivity.isInstagramEnabled()) return false;

        boolean show = false;
        show |= ObvitroDebugSettings.SHOW_INSTAGRAM_SNACKBAR;
        show |= !InstagramImportActivity.wasShownDuringSignup() && !Persistence.getB(KEY_SHOWN);
        // The debug flag is cleared on every call, so forcing the snackbar applies to one
        // evaluation only.
        ObvitroDebugSettings.SHOW_INSTAGRAM_SNACKBAR = false;

        return show;
    }

    int profilePageIndex;

    @Override protected void onEnterScope(MortarScope scope) {
        // find page positions
        ArrayList<String> pages = (ArrayList<String>) getDecorated().getArguments().getSerializable(FantasticFourDecorator.KEY_PAGES);
        // If the pages argument is missing or lacks user/me/photos, the index is -1, which a
        // normal page position does not match, so no snackbar appears.
        profilePageIndex = pages!=null ? pages.indexOf("user/me/photos") : -1;
    }

    @Override public void onPageSelected(int position, int positionOffsetPixels) {
        if(getDecorated().view() == null) return;

        // make sure everything is as it should
        if(InstagramImportActivity.wasShownDuringSignup()) return;
        if(Persistence.getB(KEY_SHOWN)) return;
        // Users with an account and zero photos are skipped; without an account this check passes.
        if(App.the().hasAccount() && App.the().account().user.totalPhotos == 0) return;
        if(position != profilePageIndex) return;

        // make sure we can find everything we need
        Activity activity = getDecorated().activity();
        if(activity == null) return;

        View coordinator = activity.findViewById(R.id.coordinator);
        if(coordinator==null) coordinator = activity.findViewById(android.R.id.content);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        if(pager == null || coordinator == null) return;

        // The flag is saved before showing, so the snackbar is offered only once even if the user
        // ignores it.
        Persistence.setB(KEY_SHOWN, true);

        Snackbar snackbar = Snackbar.make(coordinator, R.string.instagram_import_snackbar, Snackbar.LENGTH_INDEFINITE);
        // The snackbar has no timeout; its dismissal is handed to SnackbarDismiss.outOfPageNumber
        // with the profile page index.
        SnackbarDismiss.outOfPageNumber(snackbar, pager, profilePageIndex);
        snackbar.setAction(R.string.action_yes, new InstagramTapListener());
        snackbar.setActionTextColor(App.the().getResources().getColor(R.color.colorButtonGreen));
        snackbar.show();
    }

    public static class InstagramTapListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            // The tap is not handled here: it becomes an OnTap.InstagramImporter event posted on
            // the bus found from the tapped view's context.
            Bus bus = BusService.get(v.getContext());
            bus.post(new OnTap.InstagramImporter(v, v, 0));
        }
    }
}
