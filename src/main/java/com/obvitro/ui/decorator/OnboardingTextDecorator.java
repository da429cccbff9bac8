/*
 * Fills an onboarding page's title and subtitle from string resource ids and can add a brand strip
 * placed above the activity's indicator. configFor resolves the "title" and "subtitle" resource
 * names to ids and copies a "brands" flag. onEnterScope reads the ids into fields. When the flag
 * is set, onViewInflated inflates the brands layout into a ViewStub. onTakeView sets the texts and
 * then, after layout, sets the bottom margin and visibility of the strip's parent. The strip is
 * shown only in portrait.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.router.AbstractRouter;
import com.obvitro.router.RouterLoader;

import java.util.Map;

import mortar.MortarScope;

public class OnboardingTextDecorator extends BindableDeco {

    public static final String KEY_TITLE_ID = "OnboardingTextDecorator.keyTitle";
    public static final String KEY_SUBTITLE_ID = "OnboardingTextDecorator.keySubTitle";
    public static final String KEY_BRANDS = "OnboardingTextDecorator.keyBrands";

    @BindView(butterknife.R.id.title)
    TextView title;

    @BindView(R.id.subtitle)
    TextView  subtitle;

    /**
     * Stays null unless KEY_BRANDS was true when the view was inflated.
     */
    View brandsView;

    /**
     * Zero means no text was configured, and onTakeView then leaves the view's text unchanged.
     */
    int titleResId;
    int subtitleResId;

    public OnboardingTextDecorator() {
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // Defaults to 0 when configFor stored no id for the key.
        this.titleResId = decorated.getArguments().getInt(KEY_TITLE_ID, 0);
        this.subtitleResId = decorated.getArguments().getInt(KEY_SUBTITLE_ID, 0);
    }

    @Override
    public void onViewInflated(View root) {
        super.onViewInflated(root);

        Bundle args = getDecorated().getArguments();
        // The stub is inflated only under this flag, and onTakeView checks the same flag before
        // touching brandsView.
        if (args.getBoolean(KEY_BRANDS, false)) {
            ViewStub stub = (ViewStub) root.findViewById(R.id.stub);
            stub.setLayoutResource(R.layout.onboarding_brands);
            brandsView = stub.inflate();

            DeviceInfo deviceInfo = DeviceInfo.get(root.getContext());
            // Starting visibility follows the orientation; the posted runnable later sets the
            // parent's visibility the same way.
            brandsView.setVisibility(deviceInfo.isPortrait?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void onTakeView(final View view, Bundle savedInstanceState) {
        super.onTakeView(view, savedInstanceState);

        if(titleResId != 0) {
            title.setText(titleResId);
        }
        if(subtitleResId != 0) {
            subtitle.setText(subtitleResId);
        }

        Bundle args = getDecorated().getArguments();
        if (args.getBoolean(KEY_BRANDS, false)) {
            // Posting defers the work to a later turn of the message loop, after layout, so
            // getLocationOnScreen returns the indicator's placed position.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Any failure, such as a missing indicator or a parent that is not a
                    // LinearLayout, is swallowed and leaves the layout as it was.
                    try {
                        View indicator = getDecorated().activity().findViewById(R.id.indicator);
                        int[] indicatorXY = new int[2];
                        indicator.getLocationOnScreen(indicatorXY);
                        LinearLayout parent = ((LinearLayout)brandsView.getParent());
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)parent.getLayoutParams();
                        DeviceInfo deviceInfo = DeviceInfo.get(getDecorated().activity());
                        // compensate for parent's marginBottom
                        params.bottomMargin = (deviceInfo.heightPixels - indicatorXY[1]) + App.the().getResources().getDimensionPixelSize(R.dimen.margin_big);
                        // The margin equals the distance from the indicator's top to the bottom of
                        // the screen plus margin_big. With heightPixels 1920, indicator y 1700 and
                        // a margin of 32, it is 252, which lifts the strip's parent above the
                        // indicator.
                        parent.setLayoutParams(params);

                        parent.setVisibility(DeviceInfo.get(brandsView.getContext()).isPortrait?View.VISIBLE:View.GONE);
                    } catch (Throwable t) {
                    }
                }
            });
        }
    }

    /**
     * Only non-empty String values for "title" and "subtitle" are resolved and stored, and
     * "brands" is stored only when it is a Boolean. Other entries are ignored, and the method
     * always returns true.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext ctx, Object argument, Bundle out) {
        if (argument instanceof Map) {
            Map config = (Map) argument;
            String title = null;
            if(config.get("title") instanceof String) {
                title = (String) config.get("title");
            }
            if(!TextUtils.isEmpty(title)) {
                out.putInt(KEY_TITLE_ID, RouterLoader.getResIDByName(App.the(), title));
            }
            String subtitle = null;
            if(config.get("subtitle") instanceof String) {
                subtitle = (String) config.get("subtitle");
            }
            if(!TextUtils.isEmpty(subtitle)) {
                out.putInt(KEY_SUBTITLE_ID, RouterLoader.getResIDByName(App.the(), subtitle));
            }

            Boolean brands = null;
            if (config.get("brands") instanceof Boolean) {
                brands = (Boolean) config.get("brands");
            }
            if (brands != null) {
                out.putBoolean(KEY_BRANDS, brands);
            }
        }
        return true;
    }
}
