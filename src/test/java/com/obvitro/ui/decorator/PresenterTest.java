/*
 * Builds a Presenter from a Bundle of form arguments and two decorator classes, then puts it in a
 * child Mortar scope of a Host activity. It shows a ScreenFrameLayout made from that scope's
 * context. The test checks that the decorators received the view and the arguments. It then swaps
 * the content view and checks that the presenter no longer has a view and that the decorator's
 * field was cleared.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.cybetor.obvitro.bus.BusService;
import com.obvitro.mortar.MortarActivity;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.ui.view.ScreenFrameLayout;
import com.squareup.otto.Bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mortar.MortarScope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A routed screen composed of decorators (the onboarding e-mail form) in its own scope. */
@RunWith(RobolectricTestRunner.class)
public class PresenterTest {

    /** Like the app's BaseActivity: a Mortar activity whose scope has a bus. */
    public static class Host extends MortarActivity {
        @Override
        protected void addSystemServices(MortarScope.Builder scopeBuilder) {
            // Each Host gets a new Bus under BusService.BUS_SERVICE in its own scope, so buses are
            // not shared across activities.
            scopeBuilder.withService(BusService.BUS_SERVICE, new Bus());
        }
    }

    @Test
    public void screenInflatesItsLayoutAndHandsTheViewToEveryDecorator() {
        Bundle args = new Bundle();
        args.putString("type", SingleInputDecorator.TYPE_EMAIL);
        args.putString("title", "What is your e-mail?");
        args.putString("button", "Next");
        Presenter presenter = new Presenter(args).bind(Presenter.getBuilder(null)
                .addDecorator(SingleInputDecorator.class).addDecorator(OnboardingTextDecorator.class));

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The view below is created from this child scope's context, which carries the presenter
        // under PRESENTER_SERVICE. A view made from the host alone would sit outside this scope.
        MortarScope screen = MortarScope.buildChild(host).withService(BasePresenter.PRESENTER_SERVICE, presenter).build("screen");
        ScreenFrameLayout view = new ScreenFrameLayout(screen.createContext(host));
        host.setContentView(view);
        // Runs the tasks already posted to the main looper, so that work queued while the view was
        // attached finishes before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        SingleInputDecorator form = (SingleInputDecorator) presenter.getFirstDecoratorOfType(SingleInputDecorator.class);
        assertEquals("What is your e-mail?", form.title.getText().toString());
        assertEquals("Next", ((Button) view.findViewById(com.cybetor.obvitro.R.id.button)).getText().toString());
        assertEquals(view, presenter.view());

        // Replacing the content view detaches the ScreenFrameLayout. After that, the presenter
        // reports no view and the decorator's title reference is null.
        host.setContentView(new TextView(host));
        assertNull(presenter.view());
        assertNull(form.title);
    }
}
