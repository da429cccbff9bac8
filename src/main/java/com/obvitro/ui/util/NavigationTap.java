package com.obvitro.ui.util;

import android.view.View;

import com.cybetor.obvitro.bus.BusService;
import com.squareup.otto.Bus;

/**
 * A tap that navigates to a route: posted on the bus of the view's screen as an {@link Event}.
 */
public class NavigationTap {

    public static class Event {
        public final String route;
        public final View view;

        public Event(String route, View view) {
            this.route = route;
            this.view = view;
        }
    }

    /**
     * Taps on the view navigate to the route.
     */
    public static void link(View view, final String route) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatch(v, route);
            }
        });
    }

    public static void dispatch(View view, String route) {
        Bus bus = BusService.get(view.getContext());
        if (bus != null) bus.post(new Event(route, view));
    }
}
