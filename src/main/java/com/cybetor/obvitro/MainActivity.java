package com.cybetor.obvitro;

/**
 * The home: the main navigation host (MainActionBarActivity) under the name that widgets,
 * notifications and the other screens start.
 */
public class MainActivity extends MainActionBarActivity {

    /** The home tab that is showing, for tracking: "discover", "friends_list", "missions", "own_profile_grid", ... */
    public static String currentRootScreen;
}
