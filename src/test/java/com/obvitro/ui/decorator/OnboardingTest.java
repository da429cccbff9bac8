package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MarketThemeActivity;
import com.cybetor.obvitro.OnboardingActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.Start;
import com.cybetor.obvitro.StartTest;
import com.cybetor.obvitro.TranslucentActivity;
import com.cybetor.obvitro.fragment.SettingsMainFragmentTest;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.obvitro.login.FacebookLoginTask;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.router.Router;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The onboarding e-mail form (route "form/email") against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest extends ApiTest {

    /** "path status answer" of each finished request of the queue. */
    private final List<String> answers = new ArrayList<>();

    private boolean await(String start) throws Exception {
        return StartTest.await(() -> answers.stream().anyMatch(a -> a.startsWith(start)));
    }

    /** The e-mail step takes an e-mail address or a nickname; "Forgot your password?" asks a reset for the account it names. */
    @Test
    public void forgotPasswordAsksTheApiForAResetOfTheCheckedEmailOrNickname() throws Exception {
        App.queue.registerListener(new ObservableRequestQueue.Listener() {
            @Override
            public void onStatusUpdate(Request r, int status, Object result) {
                if (status > 0 && r instanceof MjolnirRequest) answers.add(((MjolnirRequest) r).getRequestBuilder().path + " " + status + " " + result);
            }
        });
        for (String[] login : new String[][] {{"anna@example.com", "/v2/auth/checkEmail 2"}, {"ben", "/v2/users/ben 2"}}) {
            answers.clear();
            Intent intent = new Intent(App.the(), OnboardingActivity.class).putExtras(Router.from(App.the()).outputFor("form/email"));
            Activity activity = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
            ((TextView) activity.findViewById(R.id.input)).setText(login[0]);
            activity.findViewById(R.id.button).performClick();
            assertTrue(answers.toString(), await(login[1]));

            activity.findViewById(R.id.helper).performClick();
            assertTrue(answers.toString(), await("/v2/auth/requestPassword 2 {\"success\":true}"));
            StartTest.settle(); // lets ButterKnife enable clicks again (static)
        }
    }

    /** The launch screen's Facebook button hands over to the Facebook SDK's log-in (the sign-in service). */
    @Test
    public void facebookOnTheLaunchScreenOpensFacebooksLogIn() throws Exception {
        Activity activity = StartTest.launch();
        bar(activity, R.id.facebook).performClick();
        StartTest.settle(); // lets ButterKnife enable clicks again (static), for the next test
        assertEquals("com.facebook.LoginActivity", shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The welcome page's "Get started" turns the launch screen's pager to the sign-in page. */
    @Test
    public void getStartedTurnsToTheSignInPage() throws Exception {
        Activity activity = StartTest.launch();
        activity.findViewById(R.id.onboarding_start).performClick();
        StartTest.settle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    /**
     * Given Google sign-in's answer, the launch screen's Google button logs in on the API and starts the app afresh;
     * after a log-out in Settings, the same process logs in again.
     */
    @Test
    public void googleOnTheLaunchScreenLogsInThroughTheApiAgainAfterALogOut() throws Exception {
        for (int time = 0; time < 2; time++) {
            Activity activity = StartTest.launch();
            bar(activity, R.id.google).performClick();
            Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
            shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("serverAuthCode", "google-code-1"));
            assertTrue(StartTest.await(() -> App.the().hasAccount()));
            assertEquals(Start.class, next(activity).getClass());
            if (time == 0) {
                Activity settings = SettingsMainFragmentTest.logOut(SettingsMainFragmentTest.openSettings(StartTest.launch()));
                while (shadowOf(settings).getNextStartedActivity() != null) ; // the log-out's own new start
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the user's pause (past the log-in's debounce)
            }
        }
    }

    /** Facebook's answer to its log-in: the user that the Graph API's "me" request returns (its https call cannot leave the machine). */
    @Implements(com.facebook.Request.class)
    public static class FacebookMe {
        @Implementation
        protected static com.facebook.Request newMeRequest(Session session, com.facebook.Request.GraphUserCallback callback) {
            GraphUser user = GraphObject.Factory.create(GraphUser.class);
            user.setId("fb-42");
            callback.onCompleted(user, null);
            return new com.facebook.Request();
        }

        @Implementation
        protected RequestAsyncTask executeAsync() {
            return null;
        }
    }

    /** Facebook's log-in screen answers at once with a token that has the asked permissions. */
    @Implements(Session.class)
    public static class FacebookLogIn {
        @RealObject
        private Session session;

        @Implementation
        protected void openForRead(Session.OpenRequest request) throws Exception {
            open(session, request, FacebookLoginTask.SIGN_UP_READ_PERMISSIONS);
        }

        static void open(Session session, Session.OpenRequest request, List<String> permissions) throws Exception {
            session.open(AccessToken.createFromExistingAccessToken("fb-token", new Date(System.currentTimeMillis() + 3600000), null,
                    AccessTokenSource.FACEBOOK_APPLICATION_WEB, permissions), callback(request));
        }

        static Session.StatusCallback callback(Session.AuthorizationRequest request) throws Exception {
            Method callback = Session.AuthorizationRequest.class.getDeclaredMethod("getCallback");
            callback.setAccessible(true);
            return (Session.StatusCallback) callback.invoke(request);
        }
    }

    /** Facebook's log-in screen answers with a token without the e-mail permission, and the user declines it when the app asks again. */
    @Implements(Session.class)
    public static class FacebookDeclinesEmail {
        @RealObject
        private Session session;

        @Implementation
        protected void openForRead(Session.OpenRequest request) throws Exception {
            FacebookLogIn.open(session, request, FacebookLoginTask.SETTINGS_READ_PERMISSIONS);
        }

        @Implementation
        protected void requestNewReadPermissions(Session.NewPermissionsRequest request) throws Exception {
            FacebookLogIn.callback(request).call(session, SessionState.OPENED, new FacebookOperationCanceledException());
        }
    }

    /** Given Facebook's answers, the launch screen's Facebook button logs in on the API, saves the account and starts the app afresh. */
    @Test
    @Config(instrumentedPackages = "com.facebook", shadows = {FacebookLogIn.class, FacebookMe.class})
    public void facebooksAnswerLogsInThroughTheApi() throws Exception {
        Activity activity = StartTest.launch();
        bar(activity, R.id.facebook).performClick();
        assertTrue(StartTest.await(() -> App.the().hasAccount()));
        assertEquals(Start.class, next(activity).getClass());
    }

    /** When the user declines the e-mail permission that the Facebook log-in asks for again, the log-in ends without an account. */
    @Test
    @Config(instrumentedPackages = "com.facebook", shadows = {FacebookDeclinesEmail.class, FacebookMe.class})
    public void aDeclinedFacebookPermissionEndsTheLogIn() throws Exception {
        Activity activity = StartTest.launch();
        bar(activity, R.id.facebook).performClick();
        StartTest.settle();
        assertFalse(App.the().hasAccount());
        assertFalse(activity.isFinishing());
    }

    /** A sign-up through the form saves the new account; the seller form follows, then the home asks for a first photo ("not now" closes the prompt). */
    @Test
    public void signUpThroughTheFormEndsAtTheHomesFirstPhotoPrompt() throws Exception {
        Activity screen = form("nora@example.com", "secret9", "Nora");
        assertTrue(App.the().account().isNew);
        assertEquals(MarketThemeActivity.class, screen.getClass());
        Activity intro = next(screen);
        assertNull(intro.findViewById(R.id.google)); // the intro over the seller form has no sign-in page
        intro.findViewById(R.id.onboarding_start).performClick();
        StartTest.settle();
        assertTrue(intro.isFinishing());
        screen.findViewById(R.id.btnNotNow).performClick();
        Activity home = next(screen);
        Intent prompt = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TranslucentActivity.class.getName(), prompt.getComponent().getClassName());
        Activity firstPhoto = Robolectric.buildActivity(TranslucentActivity.class, prompt).setup().get();
        firstPhoto.findViewById(R.id.btnNotNow).performClick();
        StartTest.settle();
        assertTrue(firstPhoto.isFinishing());
    }

    /** A log-in through the form (a known e-mail, then its password) starts the app afresh with the account. */
    @Test
    public void logInThroughTheFormRestartsTheApp() throws Exception {
        assertEquals(Start.class, form("anna@example.com", "secret1").getClass());
        assertEquals("anna", App.the().account().user.nickname);
    }

    /** A button of the launch screen's bar below the pager (the sign-in page in the pager has its own). */
    private static View bar(Activity launch, int id) {
        return ((View) launch.findViewById(R.id.indicator).getParent()).findViewById(id);
    }

    /** The e-mail form and the screens that follow it, given each one's input; the screen after the last. */
    private static Activity form(String... inputs) throws Exception {
        Intent intent = new Intent(App.the(), OnboardingActivity.class).putExtras(Router.from(App.the()).outputFor("form/email"));
        Activity screen = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        for (String input : inputs) {
            assertNotEquals("", ((TextView) screen.findViewById(R.id.title)).getText().toString());
            ((TextView) screen.findViewById(R.id.input)).setText(input);
            screen.findViewById(R.id.button).performClick();
            screen = next(screen);
        }
        return screen;
    }

    /** The screen that the activity started (not the sign-in hint picker), set up. */
    private static Activity next(Activity from) throws Exception {
        Intent[] started = new Intent[1];
        assertTrue(StartTest.await(() -> {
            while (started[0] == null || started[0].getComponent() == null) {
                if ((started[0] = shadowOf(from).getNextStartedActivity()) == null) return false;
            }
            return true;
        }));
        return Robolectric.buildActivity(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]).setup().get();
    }
}
