package com.obvitro.mortar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obvitro.activity.DecoratedActivity;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;

import java.util.UUID;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

/**
 * An activity with its own Mortar scope, a child of the application's scope. The scope outlives
 * configuration changes and is destroyed when the activity finishes. Its services are this
 * activity's system services; subclasses add theirs in {@link #addSystemServices}.
 */
public abstract class MortarActivity extends AppCompatActivity {

    private static final String KEY_SCOPE_NAME = "MortarActivity.scopeName";

    /** Parent of the activity scopes when the application has no scope of its own. */
    private static MortarScope fallbackRoot;

    private MortarScope activityScope;

    // unwraps context wrappers until an Activity is found
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private MortarScope parentScope() {
        Context app = getApplicationContext();
        if (app.getSystemService(MortarScope.class.getName()) != null) {
            return MortarScope.getScope(app);
        }
        if (fallbackRoot == null || fallbackRoot.isDestroyed()) {
            fallbackRoot = MortarScope.buildRootScope().build("Root");
        }
        return fallbackRoot;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String scopeName = savedInstanceState != null ? savedInstanceState.getString(KEY_SCOPE_NAME) : null;
        if (scopeName == null) {
            scopeName = getClass().getName() + "-" + UUID.randomUUID();
        }
        MortarScope parent = parentScope();
        activityScope = parent.findChild(scopeName);
        if (activityScope == null) {
            MortarScope.Builder builder = parent.buildChild()
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner());
            addSystemServices(builder);
            // a route the activity shows itself, in a screen view of its own context (the album widget's setup)
            Bundle route = getIntent() != null ? getIntent().getExtras() : null;
            if (route != null && route.containsKey("NavigationIntent.key.presenterDecorators") && !(this instanceof DecoratedActivity)) {
                builder.withService(BasePresenter.PRESENTER_SERVICE, new Presenter(route)
                        .bind(Presenter.getBuilder(route.getSerializable("NavigationIntent.key.presenterDecorators"))));
            }
            activityScope = builder.build(scopeName);
        }
        BundleServiceRunner.getBundleServiceRunner(activityScope).onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Services of this activity's scope, found through {@link #getSystemService(String)}.
     */
    protected void addSystemServices(MortarScope.Builder scopeBuilder) {
    }

    @Override
    public Object getSystemService(String name) {
        if (activityScope != null && !activityScope.isDestroyed() && activityScope.hasService(name)) {
            return activityScope.getService(name);
        }
        return super.getSystemService(name);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SCOPE_NAME, activityScope.getName());
        BundleServiceRunner.getBundleServiceRunner(activityScope).onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && activityScope != null) {
            activityScope.destroy();
            activityScope = null;
        }
        super.onDestroy();
    }
}
