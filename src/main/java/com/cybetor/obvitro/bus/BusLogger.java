package com.cybetor.obvitro.bus;

import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;

/**
 * Logs the events of a bus that no subscriber took.
 */
public class BusLogger {
    private final String name;

    public BusLogger(Bus bus, String name) {
        this.name = name;
        bus.register(this);
    }

    @Subscribe
    public void onDeadEvent(DeadEvent event) {
        Log.d("Bus." + name, "no subscriber for " + event.event.getClass().getName());
    }
}
