/*
 * onCreate reads a list of classes from the intent extras, or from plainStartExtras when the
 * intent has none. Deco subclasses go into one Presenter.Builder, and every other class is
 * instantiated as an ActivityDeco and attached. showScreen then builds a presenter in a child
 * Mortar scope named SCREEN_SCOPE, for either the activity's own decorators or the route's. Later
 * lifecycle calls go to each ActivityDeco in list order. Back presses and activity results go
 * first to the decorators and then to the scope's presenter.
 */
package com.obvitro.activity;

import android.os.Bundle;

import com.cybetor.obvitro.BaseActivity;
import com.obvitro.ui.decorator.Deco;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.ui.view.ScreenFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mortar.MortarScope;

/**
 * An activity decorated by the {@link ActivityDeco} classes its intent names under
 * "NavIntent.key.activityDecorators". When its route names presenter decorators, it shows that
 * screen as its content.
 */
public abstract class DecoratedActivity extends BaseActivity {

    /**
     * Name of the child scope holding the screen's presenter; a scope already found under this
     * name is reused rather than rebuilt.
     */
    private static final String SCREEN_SCOPE = "DecoratedActivity.screen";

    /**
     * ActivityDecos in the order the intent lists them; each forwarded lifecycle call and the back
     * press walk them in that order.
     */
    private final ArrayList<ActivityDeco> decos = new ArrayList<>();
    /** Presenter decorators among the activity's decorators (InstagramSnackbarDecorator): the screen of an activity that shows no route screen. */
    private final Presenter.Builder activityScreen = new Presenter.Builder();
    /**
     * Set once any Deco class is found; only then does an activity that shows no route screen
     * build a presenter.
     */
    private boolean hasActivityScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // extras may stay null; then no decorator is created and no screen shown, but onCreate
        // still completes.
        if (extras == null) extras = plainStartExtras();
        if (extras != null) {
            Serializable classes = extras.getSerializable("NavIntent.key.activityDecorators");
            if (classes instanceof List) {
                for (Object clazz : (List) classes) {
                    // Each element is cast to Class; a Deco subclass goes to the activity screen's
                    // builder and is not instantiated here.
                    if (Deco.class.isAssignableFrom((Class) clazz)) {
                        activityScreen.addDecorator((Class) clazz);
                        hasActivityScreen = true;
                        continue;
                    }
                    try {
                        // newInstance needs a public no-arg constructor; any failure, including a
                        // class that is not an ActivityDeco, is rethrown as IllegalStateException
                        // and ends onCreate.
                        ActivityDeco deco = (ActivityDeco) ((Class) clazz).newInstance();
                        deco.attach(this);
                        decos.add(deco);
                    } catch (Exception e) {
                        throw new IllegalStateException("Failed initalizing object of " + clazz + " \nplease make sure this class has no args constructor", e);
                    }
                }
            }
            showScreen(extras);
        }
        // The decorators' onCreate runs after showScreen, so any content view it set is already in
        // place.
        for (ActivityDeco deco : decos) deco.onCreate(savedInstanceState);
    }

    /**
     * The extras that a start without any stands for: none, or the activity's own route.
     */
    protected Bundle plainStartExtras() {
        return null;
    }

    /**
     * False for an activity that shows its routes itself (as fragments).
     */
    protected boolean showsRouteScreen() {
        return true;
    }

    /**
     * The route's screen (its navigation bundle, or the extras themselves) in a scope of its own.
     */
    private void showScreen(Bundle extras) {
        if (!showsRouteScreen()) {
            // The presenter is built only when no scope exists yet; with an existing scope nothing
            // is rebuilt and takeView is not called again.
            if (hasActivityScreen && MortarScope.findChild(this, SCREEN_SCOPE) == null) {
                Presenter presenter = new Presenter(extras).bind(activityScreen);
                MortarScope.buildChild(this).withService(BasePresenter.PRESENTER_SERVICE, presenter).build(SCREEN_SCOPE);
                // This presenter takes the activity's android.R.id.content view instead of a view
                // of its own.
                presenter.takeView(findViewById(android.R.id.content));
            }
            return;
        }
        // The route's arguments may be nested under a navigation bundle; without one, the extras
        // themselves are used.
        Bundle args = extras.getBundle("NavigationIntent.key.navigationIntentBundle");
        if (args == null) args = extras;
        // A route with no presenter decorators leaves the content view to the subclass.
        if (!args.containsKey("NavigationIntent.key.presenterDecorators")) return;

        MortarScope screen = MortarScope.findChild(this, SCREEN_SCOPE);
        if (screen == null) {
            Presenter presenter = new Presenter(args)
                    .bind(Presenter.getBuilder(args.getSerializable("NavigationIntent.key.presenterDecorators")));
            screen = MortarScope.buildChild(this)
                    .withService(BasePresenter.PRESENTER_SERVICE, presenter)
                    .build(SCREEN_SCOPE);
        }
        // Each call sets a new ScreenFrameLayout whose context comes from the scope, whether that
        // scope was found or just built.
        setContentView(new ScreenFrameLayout(screen.createContext(this)));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        for (ActivityDeco deco : decos) deco.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityDeco deco : decos) deco.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        for (ActivityDeco deco : decos) deco.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        for (ActivityDeco deco : decos) {
            // The first decorator that returns true ends the back press; later ones are not asked.
            if (deco.backPressed()) return;
        }
        BasePresenter presenter = screenPresenter();
        // Only a Presenter can take the press; any other BasePresenter, or none at all, falls
        // through to the default handling.
        if (presenter instanceof Presenter && ((Presenter) presenter).onBackPressed()) return;
        super.onBackPressed();
    }

    private BasePresenter screenPresenter() {
        MortarScope screen = MortarScope.findChild(this, SCREEN_SCOPE);
        // null when no screen scope has been built.
        return screen != null ? (BasePresenter) screen.getService(BasePresenter.PRESENTER_SERVICE) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BasePresenter presenter = screenPresenter();
        if (presenter instanceof Presenter) ((Presenter) presenter).onActivityResult(requestCode, resultCode, data);
    }
}
