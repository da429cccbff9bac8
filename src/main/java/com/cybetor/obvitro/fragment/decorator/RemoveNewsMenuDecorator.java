/*
 * Hides the options menu of the fragment tagged "NewsMenuFragment.TAG" while the decorated
 * fragment is started, and shows it again on stop.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class RemoveNewsMenuDecorator extends Decorator {
    private FragmentManager fm;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        super.onCreate(fragment, savedInstanceState);
        // The activity's fragment manager is kept until onDestroy, so onStart and onStop can look
        // up the tagged fragment.
        fm = fragment.getActivity().getSupportFragmentManager();
    }

    @Override
    public void onStart() {
        super.onStart();
        Fragment news = fm.findFragmentByTag("NewsMenuFragment.TAG");
        if(news!=null)
            news.setMenuVisibility(false);
    }

    @Override
    public void onStop() {
        // The menu is restored before the base onStop runs; if no tagged fragment exists, nothing
        // changes.
        Fragment news = fm.findFragmentByTag("NewsMenuFragment.TAG");
        if(news!=null)
            news.setMenuVisibility(true);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        fm = null;
        super.onDestroy();
    }
}
