/*
 * Builds the onboarding pager from a list of route templates and lays the sign-in buttons and
 * legal text over it. configFor copies the config's "pages" list into the arguments. On first use,
 * getPagesFromScope turns each template into a page bundle through the router, tags it with pager
 * flags and its index, and adds a layout-saving decorator to it. pages() caches that list so the
 * adapter and tracking share it. Access-page events are sent on the first track-name request and
 * on drag or settle selections, and selections are skipped while Debounce.d reports true for the
 * "get_started" key.
 */
package com.obvitro.ui.decorator;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.DecoratorsPlugin;
import com.obvitro.router.Router;
import com.obvitro.ui.adapters.PagesAdapter;
import android.support.design.widget.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnboardingPagesDecorator extends BindableDeco implements Deco.InstigateGetLayoutId, Deco.PagerInstigator, ViewPagerDecorator.OffscreenPageLimit {
    /**
     * Holds the serialized list of template strings; configFor writes it and getPagesFromScope
     * reads it.
     */
    private static final String KEY_PAGES = "OnboardingPagesDecorator.pages";

    /**
     * Written into every page bundle along with KEY_IS_PAGER, so a page can tell that it runs
     * inside this pager and where.
     */
    public static final String KEY_PAGE_INDEX = "OnboardingPagesDecorator.pageIndex";
    public static final String KEY_IS_PAGER   = "OnboardingPagesDecorator.isPager";

    PagesAdapter adapter;

    /**
     * Resolved page bundles; read only through pages(), which fills this on first use.
     */
    private List<Bundle> _pages;

    @BindView(R.id.auth_legal)
    TextView legal;

    @BindView(R.id.google)
    Button google;

    @BindView(R.id.facebook)
    Button facebook;

    @BindView(R.id.email)
    Button email;

    @BindView(R.id.progress_overlay)
    View progressOverlay;

    /**
     * Only a Map argument writes anything, and its "pages" value is cast unchecked to a list of
     * strings; any other argument leaves out untouched, and the method returns true either way.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext ctx, Object argument, Bundle out) {
        if (argument instanceof Map) {
            out.putSerializable(KEY_PAGES, (ArrayList<String>) ((Map) argument).get(("pages")));
        }
        return true;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public String getTrackPageName(int position) {
        // The first call also sends one access event with both flags false for the initial
        // position; later calls only build the name.
        if (firstEntry) {
            firstEntry = false;
            Track.sendAccessPageEvent(pages(), position, false, false);
        }
        return TrackPageDecorator.makePageName(pages().get(position));
    }

    @Override
    public int getLayoutId() {
        return R.layout.screen_onboarding;
    }

    @Override
    public PagerAdapter getPagerAdapter() {
        // Created once, which also triggers page resolution through pages() on the first call.
        if (adapter == null) {
            adapter = new PagesAdapter(pages());
        }
        return adapter;
    }

    /**
     * Each call resolves fresh bundles from the router; callers in this class go through the
     * cached pages() instead.
     */
    public List<Bundle> getPagesFromScope() {
        List<Bundle> pages = new ArrayList<>();
        ArrayList<String> templates = (ArrayList<String>)decorated.getArguments().getSerializable(KEY_PAGES);
        int count = 0;
        for (String template:templates) {
            Bundle all = Router.from(App.the()).outputFor(template);
            all.putBoolean(KEY_IS_PAGER, true);
            // Post-increment numbers the templates from 0, so the first page gets index 0 and the
            // second index 1.
            all.putInt(KEY_PAGE_INDEX, count++);
            // The presenter builder is read out of the bundle, extended and written back, so the
            // page's presenter is built with SaveLayoutHierarchyDecorator added.
            Presenter.Builder presenterBuilder = DecoratorsPlugin.getPresenterBuilder(all);
            presenterBuilder.addDecorator(SaveLayoutHierarchyDecorator.class);
            DecoratorsPlugin.setPresenterBuilder(all, presenterBuilder);
            pages.add(all);
        }
        return pages;
    }

    private List<Bundle> pages() {
        if (_pages == null) {
            _pages = getPagesFromScope();
        }
        return _pages;
    }

    @Override
    public boolean setupTabs(TabLayout tabLayout) {
        return false;
    }

    @Override
    public void onTakeView(final View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        // The translucent status-bar flag is applied only on API 21 and above; passing the flag as
        // both value and mask sets just that bit.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = decorated.activity().getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The two link strings pair by position with the two target paths, so the first is the
        // terms link and the second the privacy link.
        AuthLayoutDecorator.legalText(R.string.signup_tos_privacy,
                // these are translated
                new int[]{R.string.signup_tos,           R.string.signup_privacy},
                new String[]{Tools.TOS_PATH(), "http://www.photoapp.example/privacy"},
                legal,
                R.color.colorTextPrimary,
                R.color.colorTextPrimary_active);

        // Each button label fills the continue_with template with one provider or field name.
        Resources res = App.the().getResources();
        google .setText(res.getString(R.string.continue_with, res.getString(R.string.Settings_GPlus)));
        facebook.setText(res.getString(R.string.continue_with, res.getString(R.string.Settings_Facebook)));
        email  .setText(res.getString(R.string.continue_with, res.getString(R.string.ConnectServices_username_hint)));
    }

    private boolean firstEntry = true;

    @Override
    public void onPageSelected(int position, int state) {
        // Shares the "get_started" key with the welcome screen's get-started tap; a true result
        // drops this selection without tracking.
        if (Debounce.d("get_started", 500)) {
            return;
        }

        // Dragging sends (true, true), settling sends (true, false), and idle or any other state
        // sends nothing.
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                Track.sendAccessPageEvent(pages(), position, true, true);
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                Track.sendAccessPageEvent(pages(), position, true, false);
                break;
        }
    }

    /**
     * Any Throwable is swallowed, for example a null progressOverlay when views are not bound.
     */
    public void setProgress(boolean progress) {
        try {
            progressOverlay.setVisibility(progress?View.VISIBLE:View.GONE);
        } catch (Throwable e) {}
    }

}
