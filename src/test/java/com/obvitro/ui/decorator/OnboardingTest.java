package com.obvitro.ui.decorator;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.OnboardingActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.StartTest;
import com.obvitro.mjolnir.MjolnirRequest;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.router.Router;
import com.obvitro.stub.ApiTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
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

    @Test
    public void forgotPasswordAsksTheApiForAResetOfTheCheckedEmail() throws Exception {
        App.queue.registerListener(new ObservableRequestQueue.Listener() {
            @Override
            public void onStatusUpdate(Request r, int status, Object result) {
                if (status > 0 && r instanceof MjolnirRequest) answers.add(((MjolnirRequest) r).getRequestBuilder().path + " " + status + " " + result);
            }
        });
        Intent intent = new Intent(App.the(), OnboardingActivity.class).putExtras(Router.from(App.the()).outputFor("form/email"));
        Activity activity = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.input)).setText("anna@example.com");
        activity.findViewById(R.id.button).performClick();
        assertTrue(await("/v2/auth/checkEmail 2"));

        activity.findViewById(R.id.helper).performClick();
        assertTrue(answers.toString(), await("/v2/auth/requestPassword 2 {\"success\":true}"));
    }

    /** The launch screen's Facebook button hands over to the Facebook SDK's log-in (the sign-in service). */
    @Test
    public void facebookOnTheLaunchScreenOpensFacebooksLogIn() throws Exception {
        Activity activity = StartTest.launch();
        activity.findViewById(R.id.facebook).performClick();
        StartTest.settle(); // lets ButterKnife enable clicks again (static), for the next test
        assertEquals("com.facebook.LoginActivity", shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
