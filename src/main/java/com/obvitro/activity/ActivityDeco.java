package com.obvitro.activity;

import android.os.Bundle;

/**
 * A piece of behaviour that a route adds to a {@link DecoratedActivity}; it gets the activity's
 * lifecycle calls. Needs a public no-arg constructor.
 */
public class ActivityDeco {

    private DecoratedActivity decorated;

    void attach(DecoratedActivity activity) {
        decorated = activity;
    }

    public DecoratedActivity getDecorated() {
        return decorated;
    }

    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onPostCreate(Bundle savedInstanceState) {
    }

    protected void onResume() {
    }

    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * True when this decorator took the back press.
     */
    public boolean backPressed() {
        return false;
    }
}
