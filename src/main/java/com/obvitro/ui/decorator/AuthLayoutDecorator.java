/*
 * Sets up the login and sign-up screen and updates its layout to match the device. When the view
 * is inflated, a ViewStub gets the landscape-phone or standard button layout. onTakeView then sets
 * button labels, spacing, the tappable legal links and the visibility of the "join" text. When
 * SimCardDetection.isChina() is true, a toggle hides and shows the Google and Facebook buttons.
 * The isAuthHidden state is shared between onTakeView, the toggle handler and the logo-margin
 * helper. A companion decorator turns the progress overlay on and off through setProgress.
 */
package com.obvitro.ui.decorator;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import butterknife.BindView;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.callback.BetterClickableSpan;
import com.cybetor.obvitro.callback.BetterLinkMovementMethod;
import com.cybetor.obvitro.utils.SimCardDetection;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.BaseActivity;
import com.obvitro.deviceinfo.DeviceInfo;
import com.obvitro.login.GoogleLoginTask;
import com.obvitro.router.AbstractRouter;

import mortar.MortarScope;

public class AuthLayoutDecorator extends BindableDeco implements Deco.InstigateGetLayoutId {

    /**
     * Bundle key holding the screen type. configFor writes it from the route, and onEnterScope
     * reads it.
     */
    public static final String KEY_TYPE = "AuthDecorator.type";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_SIGN_UP = "signup";

    @BindView(R.id.auth_content)
    LinearLayout authContent;
    @BindView(R.id.auth_legal)
    TextView legal;
    @BindView(R.id.google)
    Button google;
    @BindView(R.id.facebook)
    Button facebook;
    @BindView(R.id.email)
    Button email;
    @BindView(R.id.join_text)
    TextView joinText;
    @BindView(R.id.progress_overlay)
    View progressOverlay;
    @BindView(R.id.show_more_options)
    TextView showMoreOptions;
    @BindView(R.id.obvitro_logo)
    View obvitroLogo;
    @BindView(R.id.empty_view)
    Space emptyView;

    String type;
    /**
     * Starts true, so on the China path the Google and Facebook buttons begin hidden until the
     * first toggle tap.
     */
    boolean isAuthHidden = true;

    @Override
    public int getLayoutId() {
        return R.layout.screen_auth;
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        // An absent or null value falls back to TYPE_SIGN_UP, because Bundle.getString with a
        // default returns the default in both cases.
        type = getDecorated().getArguments().getString(KEY_TYPE, TYPE_SIGN_UP);
    }

    @Override
    public void onViewInflated(View view) {
        DeviceInfo deviceInfo = DeviceInfo.get(view);

        ViewStub viewStub = (ViewStub) view.findViewById(R.id.auth_buttons);
        // setLayoutResource must be called before inflate(). The choice uses the same
        // phone-and-landscape test as onTakeView, so labels and layout stay consistent.
        viewStub.setLayoutResource(deviceInfo.isPhone && deviceInfo.isLandscape ? R.layout.auth_buttons_land : R.layout.auth_buttons);
        viewStub.inflate();
    }

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);

        ((LinearLayout.LayoutParams) authContent.getLayoutParams()).bottomMargin = App.the().getResources().getDimensionPixelSize(R.dimen.onboarding_dots_margin_bottom) + Tools.dp2px(24);

        // Fills the legal template with the terms and privacy link texts, and makes each one open
        // its own URL. The two arrays are matched by index.
        legalText(R.string.signup_tos_privacy, new int[]{R.string.signup_tos, R.string.signup_privacy}, new String[]{Tools.TOS_PATH(), "http://www.photoapp.example/privacy-mobile"}, legal, R.color.colorTextPrimary, R.color.colorTextPrimary_active);

        Resources res = App.the().getResources();
        DeviceInfo deviceInfo = DeviceInfo.get(view);
        boolean smallScreenLand = deviceInfo.isPhone && deviceInfo.isLandscape;
        // Phones in landscape get the bare service names. Every other device gets each name
        // wrapped in the continue_with format.
        if(smallScreenLand) {
            google.setText(res.getString(R.string.Settings_GPlus));
            facebook.setText(res.getString(R.string.Settings_Facebook));
            email.setText(res.getString(R.string.ConnectServices_username_hint));

            // Removes the spacer when the screen height in pixels is at most Tools.dp2px(320). For
            // example, if that returns 640 and heightPixels is 600, the spacer is removed.
            if(Tools.dp2px(320) >= deviceInfo.heightPixels) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            google.setText(res.getString(R.string.continue_with, res.getString(R.string.Settings_GPlus)));
            facebook.setText(res.getString(R.string.continue_with, res.getString(R.string.Settings_Facebook)));
            email.setText(res.getString(R.string.continue_with, res.getString(R.string.ConnectServices_username_hint)));
        }
        // Applies the logo margin for the initial hidden state. Without this, tablets in landscape
        // would keep the layout's default margin until the first toggle.
        correctLogoPaddings(isAuthHidden);

        if(deviceInfo.isTablet) {
            // Pads each side by 28% of the screen width. For example, a 1200 px wide tablet gets
            // 336 px on each side, which leaves 528 px for the buttons.
            int sidePadding = (int) (deviceInfo.widthPixels * 0.28f);
            authContent.setPadding(sidePadding, authContent.getPaddingTop(), sidePadding, authContent.getPaddingBottom());
        }

        if(TYPE_LOGIN.equals(type)) {
            // INVISIBLE rather than GONE keeps the text's space, so the login and sign-up screens
            // line up the same way.
            joinText.setVisibility(View.INVISIBLE);
        }

        if(SimCardDetection.isChina()) {
            showMoreOptions.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) legal.getLayoutParams()).topMargin = 0;
            // Applies the starting hidden state right away, so Facebook and Google are not visible
            // before the first tap.
            syncChinaUI(isAuthHidden);
        }
    }

    @OnClick(R.id.show_more_options)
    public void onTapShowMoreOptions(View view) {
        // Each tap flips the field and re-applies it. The field is then passed along so the
        // helpers never read a stale copy.
        isAuthHidden = !isAuthHidden;
        syncChinaUI(isAuthHidden);
    }

    private void syncChinaUI(boolean isAuthHidden) {
        if(isAuthHidden) {
            facebook.setVisibility(View.GONE);
            google.setVisibility(View.GONE);
            showMoreOptions.setText(R.string.show_more_options);
        } else {
            facebook.setVisibility(View.VISIBLE);
            // Even when the options are shown, Google stays hidden unless Play Services are
            // available.
            google.setVisibility(GoogleLoginTask.Companion.isGooglePlayServicesAvailable() ? View.VISIBLE : View.GONE);
            showMoreOptions.setText(R.string.hide_more_options);
        }
        correctLogoPaddings(isAuthHidden);
    }

    /**
     * Only changes tablets in landscape whose height in pixels is at most Tools.dp2px(552). On
     * other devices the logo keeps its layout margin. China builds use Tools.dp2px(112) while
     * hidden and 0 while shown. All others always use Tools.dp2px(56).
     */
    private void correctLogoPaddings(boolean isAuthHidden) {
        int obvitroLogoTopMargin = Tools.dp2px(isAuthHidden ? 112 : 0);
        DeviceInfo deviceInfo = DeviceInfo.get(getDecorated().view());
        if(deviceInfo.isTablet && deviceInfo.isLandscape && Tools.dp2px(552) >= deviceInfo.heightPixels) {
            if(SimCardDetection.isChina()) {
                ((LinearLayout.LayoutParams) obvitroLogo.getLayoutParams()).topMargin = obvitroLogoTopMargin;
            } else {
                ((LinearLayout.LayoutParams) obvitroLogo.getLayoutParams()).topMargin = Tools.dp2px(56);
            }
        }
    }

    /**
     * Click listener that opens its URL with ACTION_VIEW from the activity found for the tapped
     * view. Any failure, such as no app to handle the URL, is logged and not rethrown.
     */
    public static class UrlTapListener implements View.OnClickListener {

        final String url;

        public UrlTapListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            try {
                Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                BaseActivity.findActivity(view.getContext()).startActivity(uriIntent);
            } catch (Exception e) {
                Log.e("urlTap", "failed starting activity", e);
            }
        }
    }

    /**
     * Fills format resource fmt with the strings from stubsRS, then turns each of those substrings
     * into a clickable span that opens urls[i]. The urls array must be at least as long as
     * stubsRS. Each stub text must also appear in the formatted result, because its position comes
     * from indexOf.
     */
    public static void legalText(int fmt, int[] stubsRS, String[] urls, TextView textView, @ColorRes int color, @ColorRes int pressedColor) {
        Resources res = App.the().getResources();
        String[] url_variables = new String[stubsRS.length];
        for(int i = 0; i < stubsRS.length; i++) {
            url_variables[i] = res.getString(stubsRS[i]);
        }

        // The cast to Object[] passes the strings as separate format arguments, not as one array
        // argument.
        String tos = App.the().getString(fmt, (Object[]) url_variables);
        SpannableStringBuilder ssb = new SpannableStringBuilder(tos);

        // The resource IDs passed in are replaced here by the resolved ARGB colours that the spans
        // need.
        color       = App.the().getResources().getColor(color);
        pressedColor = App.the().getResources().getColor(pressedColor);

        for(int i = 0; i < stubsRS.length; i++) {
            // Uses the first occurrence of the stub text. If the same text appears earlier in the
            // template, the link is placed on that earlier copy.
            int tosIndex = tos.indexOf(url_variables[i]);
            int toIndex = tosIndex + url_variables[i].length();
            ssb.setSpan(new BetterClickableSpan(new UrlTapListener(urls[i]), color, pressedColor, true), tosIndex, toIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(ssb);
        // Without a link movement method the spans draw but never receive taps.
        textView.setMovementMethod(BetterLinkMovementMethod.getInstance());
    }

    /**
     * Any Throwable is swallowed, for example when progressOverlay has been set to null by unbind.
     * A late call then does nothing instead of crashing.
     */
    public void setProgress(boolean show) {
        try {
            progressOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (Throwable t) {}
    }

    /**
     * Copies the route's "type" parameter into the extras under KEY_TYPE and always accepts the
     * route. A missing parameter stores null, which onEnterScope reads as sign-up.
     */
    public static boolean configFor(AbstractRouter<Bundle, Bundle>.RouteContext routeContext, Object activity, Bundle extras) {
        extras.putString(KEY_TYPE, (String) routeContext.getParams().get("type"));
        return true;
    }
}
