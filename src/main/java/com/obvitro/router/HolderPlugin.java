/*
 * Resolves a route entry's list of holder names into classes within a fixed package, then stores
 * that class list in the route's output bundle.
 */
package com.obvitro.router;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Support for:
 * view holders
 */
public class HolderPlugin extends RouterLoader.Plugin
{
    public static final String HOLDERS_PACKAGE = "com.obvitro.holders";

    public HolderPlugin()
    {
        super("holders");
    }

    @SuppressWarnings("unchecked")
    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object data, Bundle output)
    {
        // Data that is not a list writes nothing to the output.
        if(!(data instanceof ArrayList)) return;

        ArrayList<String> holders = (ArrayList<String>) data;
        ArrayList<Class<?>> trueHolders = new ArrayList<Class<?>>();
        for(Object dirtyHolder: holders)
        {
            // Non-string entries and names that resolve to null are dropped, so the stored list
            // may be shorter than the input, or empty.
            if(!(dirtyHolder instanceof String)) continue;

            Class<?> holder = RouterUtils.classForName(HOLDERS_PACKAGE, (String)dirtyHolder);
            if(holder == null) continue;

            trueHolders.add(holder);
        }

        output.putSerializable("NavigationIntent.key.viewHolder", trueHolders);
    }
}
