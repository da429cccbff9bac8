package com.obvitro.router;

import android.os.Bundle;
import android.util.Log;

/**
 * Support for:
 * grid, true shows the route's photos as a grid (GridDecorator.apply of the fragment decorators)
 */
public class GridPlugin extends RouterLoader.Plugin {
    public static final String GRID_DECORATOR = "com.cybetor.obvitro.fragment.decorator.GridDecorator";

    public GridPlugin() {
        super("grid");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object data, Bundle output) {
        if (!Boolean.TRUE.equals(data)) return;
        try {
            Class.forName(GRID_DECORATOR).getMethod("apply", Bundle.class).invoke(null, output);
        } catch (Exception e) {
            Log.e("GridPlugin", "grid", e);
        }
    }
}
