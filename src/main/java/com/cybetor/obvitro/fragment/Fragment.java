package com.cybetor.obvitro.fragment;

/**
 * The app's base fragment: a support fragment that the app's screens and
 * {@link AbstractVisibilityHandleFragment} build on.
 */
public class Fragment extends android.support.v4.app.Fragment {
}
