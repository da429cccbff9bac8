/*
 * Finds the Otto Bus registered under BUS_SERVICE, either through a Context's system services or
 * through a Mortar scope.
 */
package com.cybetor.obvitro.bus;

import android.content.Context;

import com.obvitro.mortar.LazyInitializer;
import com.squareup.otto.Bus;

import mortar.MortarScope;

public class BusService {
    public static final String BUS_SERVICE = "com.cybetor.obvitro.bus.BUS_SERVICE";

    public static Bus get(Context context) {
        // Accepts a Bus directly or a LazyInitializer whose get() yields one; anything else gives
        // null.
        Object service = context.getSystemService(BUS_SERVICE);
        if (service instanceof Bus)
            return (Bus) service;
        else if (service instanceof LazyInitializer)
            return (Bus) ((LazyInitializer)service).get();
        return null;
    }

    public static Bus get(MortarScope scope) {
        // Casts without checking, so a non-Bus service throws ClassCastException.
        return (Bus) scope.getService(BUS_SERVICE);
    }
}
