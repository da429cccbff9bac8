/*
 * Reads a url from the fragment arguments in onCreate and, once the view exists, posts it as a
 * LoadUrl event for bus subscribers to load.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cybetor.obvitro.bus.BusService;
import com.squareup.otto.Bus;

public class UrlLoaderDecorator extends Decorator {

    private String url;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        url = fragment.getArguments().getString("NavigationIntent.key.url");;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bus bus = BusService.get(view.getContext());
        // With no bus for the view's context, the url is not posted at all.
        if(bus != null) {
            bus.post(new LoadUrl(url));
        }
    }

    /**
     * Bus event asking url-loaders to load the given url.
     */
    public static class LoadUrl {
        /**
         * Passed through unaltered, so it is null when the argument was absent.
         */
        public final String url;

        public LoadUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            return "LoadUrl: " + url;
        }
    }
}
