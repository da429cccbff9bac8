/*
 * Runs the social and email sign-in flows behind the auth buttons, and reacts when the signed-in
 * account changes. onTakeView subscribes to account preference changes, the login bus and the
 * shared request queue, and onDropView unsubscribes from all three. A tap records loginMethod,
 * starts the matching login task and shows progress. Request status updates then drive the
 * progress display, error snacks and account saving, and the following preference change starts
 * navigation or a restart. When loginMethod is "email", the queue and preference callbacks do
 * nothing, leaving that flow to its own screen.
 */
package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.cybetor.obvitro.AccountUtils;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.SubTrack;
import com.cybetor.obvitro.navi.Navigate;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.Persistence;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.BaseActivity;
import com.obvitro.login.FacebookLoginTask;
import com.obvitro.login.GoogleLoginTask;
import com.obvitro.login.LoginFactory;
import com.obvitro.login.LoginTask;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.sdk.Account;
import com.obvitro.ui.util.AcidSnack;
import com.obvitro.ui.util.NavigationTap;
import com.squareup.otto.Subscribe;

import java.util.concurrent.atomic.AtomicInteger;

import mortar.MortarScope;

import org.json.JSONObject;

public class AuthTaskDecorator extends BindableDeco implements SharedPreferences.OnSharedPreferenceChangeListener, ObservableRequestQueue.Listener {

    private static final String REQUEST_TAG = "FragSignup.REQUEST_TAG";
    /**
     * Preference key used by Debounce to filter bursts of account preference changes.
     */
    private static final String DEBOUNCE = Persistence.key(AuthTaskDecorator.class, "DEBOUNCE");

    /**
     * Static, so the count is shared by every instance of this decorator and survives recreating
     * the screen.
     */
    public static final AtomicInteger fireCount = new AtomicInteger(0);

    @BindView(R.id.google)
    Button google;
    @BindView(R.id.email)
    View email;

    String type;
    /**
     * Stays null when Play Services are unavailable. onTakeView hides the Google button in that
     * case, so onTapGoogle is not reached.
     */
    private LoginTask googleLoginTask;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);

        type = getDecorated().getArguments().getString(AuthLayoutDecorator.KEY_TYPE, AuthLayoutDecorator.TYPE_SIGN_UP);

        if(GoogleLoginTask.Companion.isGooglePlayServicesAvailable()) {
            // 7 = Google login
            googleLoginTask = LoginFactory.get(7);
        }
    }

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);

        if(googleLoginTask == null) {
            google.setVisibility(View.GONE);
        }

        // These three registrations are undone in onDropView in the same order. Skipping either
        // half would leave callbacks reaching a screen that is gone, or missing events.
        Account.registerListener(App.the(), this);
        LoginFactory.getBus().register(this);
        App.queue.registerListener(this);
    }

    @Override
    public void onDropView(View view) {
        Account.unregisterListener(App.the(), this);
        LoginFactory.getBus().unregister(this);
        App.queue.unregisterListener(this);
        super.onDropView(view);
    }

    @Override
    protected void onExitScope() {
        googleLoginTask = null;
        super.onExitScope();
    }

    @OnClick(R.id.google)
    public void onTapGoogle(View view) {
        // loginMethod is set before login starts, so later status and preference callbacks can tag
        // their events with it.
        bus.post(new Event(7, view));
        setProgress(true);
        loginMethod = "gmail";

        googleLoginTask.login(getDecorated().activity());
    }

    @OnClick(R.id.facebook)
    public void onTapFacebook(View view) {
        // 1 = Facebook login
        bus.post(new Event(1, view));
        setProgress(true);
        loginMethod = "facebook";

        // Logs out first, then requests the sign-up read permissions on a fresh Facebook task from
        // LoginFactory.
        FacebookLoginTask.logoutNow();
        FacebookLoginTask facebookLoginTask = (FacebookLoginTask) LoginFactory.get(1);
        facebookLoginTask.addPermission(FacebookLoginTask.SIGN_UP_READ_PERMISSIONS)
                         .login(getDecorated().activity());
    }

    @OnClick(R.id.email)
    public void onTapEmail(View view) {
        // No progress is shown here. Setting "email" makes onStatusUpdate and
        // onSharedPreferenceChanged return early while the email form runs.
        loginMethod = "email";

        // email fragment will handle rest itself.
        bus.post(new NavigationTap.Event("form/email", view));
    }

    @Subscribe
    public void onLoginEvent(LoginTask.State state) {
        // Only state -1 hides the progress. Any other state leaves it as it is.
        if(state.state == -1) {
            // dismiss
            setProgress(false);
        }
    }

    /**
     * Returns true when any request on the shared queue carries this decorator's REQUEST_TAG.
     */
    private boolean isOngoing() {
        for(Request r : App.queue.ongoing()) {
            if (REQUEST_TAG.equals(r.getTag())) {
                return true;
            }
        }
        return false;
    }

    // Attention!
    // this catches both login and signup
    @Override
    public void onStatusUpdate(Request request, int status, Object payload) {
        if("email".equals(loginMethod)) {
            // handled locally
            return;
        }

        if (!REQUEST_TAG.equals(request.getTag())) {
            return;
        }

        String code = null;
        switch (status) {
            case -1:
            case 0:
                setProgress(true);
                break;
            case 1:
            case 3:
                setProgress(false);
                if(payload instanceof Exception) {
                    AcidSnack.get(getDecorated().activity()).showError((Throwable) payload);
                    // The network error code is taken only from Exception payloads. Otherwise code
                    // stays null and the event is posted without one.
                    code = Tools.getNetworkErrorCode((Exception) payload);
                }

                // Tracking failures are swallowed so they cannot stop the error handling.
                try {
                    if(code == null) {
                        bus.post(new SubTrack.LoginEvent("login_error", loginMethod));
                    } else {
                        bus.post(new SubTrack.LoginEvent("login_error", loginMethod, code));
                    }
                } catch(Exception e) {}
                break;
            case 2:
                setProgress(false);
                try {
                    // The payload is expected to be a JSON string. A parse or cast failure shows
                    // an error snack, and no account is stored.
                    Account account = Account.fromAPI(new JSONObject((String) payload), null);
                    AccountUtils.setAccount(account);

                    try {
                        // Marks the account as new only when the request URL equals the base URL
                        // plus "/v2/auth/signUp". If the check throws, isNew is left unchanged and
                        // the account is still saved.
                        App.the().account().isNew = ((MjolnirRequest) request).getRequestBuilder().toUrl()
                                .equals(com.obvitro.sdk.ObviTro.getBaseUrl() + "/v2/auth/signUp");
                    } catch(Exception e) {}
                    App.the().account().save();
                } catch (Exception ex) {
                    AcidSnack.get(getDecorated().activity()).showError(ex);
                }
                break;
        }
    }

    /**
     * Null until a button is tapped. It sets the source in tracking events and lets the email flow
     * opt out of the shared callbacks.
     */
    String loginMethod;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("email".equals(loginMethod)) {
            return;
        }
        // Returns early whenever Debounce.d returns true for this key with 3000 ms, before
        // fireCount is touched.
        if (Debounce.d(DEBOUNCE, 3000L)) {
            return;
        }

        Activity activity = getDecorated().activity();
        if (activity == null) {
            return;
        }

        // Only the first change that gets this far since the start or the last log-out
        // (Tools.byeByeMitte resets fireCount) acts.
        boolean accountChanged = fireCount.incrementAndGet() == 1;
        // Acts only when this is the counted first change and a signed-in account exists. New
        // accounts go to an onboarding route chosen by getOnboarding(), and existing ones restart
        // the app.
        if (accountChanged && App.the().hasAccount() && App.the().account().isSignedIn()) {
            if (AccountUtils.account().isNew) {
                bus.post(new SubTrack.LoginEvent("new", loginMethod));

                if("photo_picker".equals(com.obvitro.base.App.delegate().getOnboarding())) {
                    Navigate.from(getDecorated().activity())
                            .to("upload/start?source=onboarding")
                            .go();
                } else {
                    Navigate.from(getDecorated().activity())
                            .to("market/sell/start?source=onboarding")
                            .go();
                }
            } else {
                bus.post(new SubTrack.LoginEvent("login", loginMethod));
                App.restart(activity);
                // Called after App.restart so the restart uses the frag_in and frag_out
                // animations.
                activity.overridePendingTransition(R.anim.frag_in, R.anim.frag_out);
            }
        }
    }

    @Subscribe
    public void onActivityResult(BaseActivity.OnActivityResult event) {
        // Forwards every activity result to LoginFactory, so the Google and Facebook flows started
        // by the taps can finish.
        LoginFactory.onActivityResult(event.requestCode, event.resultCode, event.data);
    }

    /**
     * Bus event posted on a Google or Facebook tap, carrying the same number passed to
     * LoginFactory.get and the tapped view.
     */
    public static class Event {
        public int type;
        public View view;

        public Event(int type, View view) {
            this.type = type;
            this.view = view;
        }
    }

    /**
     * Forwards the progress state to the first AuthLayoutDecorator and the first
     * OnboardingPagesDecorator, skipping any that are absent. Failures are swallowed so a missing
     * decorator list cannot crash a login callback.
     */
    void setProgress(boolean progress) {
        try {
            AuthLayoutDecorator authLayoutDecorator = (AuthLayoutDecorator) getDecorators().getFirstDecoratorOfType(AuthLayoutDecorator.class);
            if(authLayoutDecorator != null) {
                authLayoutDecorator.setProgress(progress);
            }

            OnboardingPagesDecorator onboardingPagesDecorator = (OnboardingPagesDecorator) getDecorators().getFirstDecoratorOfType(OnboardingPagesDecorator.class);
            if(onboardingPagesDecorator != null) {
                onboardingPagesDecorator.setProgress(progress);
            }
        } catch(Throwable t) {}
    }
}
