package com.cybetor.obvitro;

import android.os.Bundle;

import com.obvitro.router.Router;

/**
 * The home: the main navigation host (MainActionBarActivity) under the name that widgets,
 * notifications and the other screens start.
 */
public class MainActivity extends MainActionBarActivity {

    /** The home tab that is showing, for tracking: "discover", "friends_list", "missions", "own_profile_grid", ... */
    public static String currentRootScreen;

    /** A plain start is the "home" route's, with that route's activity decorators. */
    @Override
    protected Bundle plainStartExtras() {
        return Router.from(App.the()).outputFor("home");
    }
}
