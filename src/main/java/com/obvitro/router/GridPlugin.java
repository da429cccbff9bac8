package com.obvitro.router;

import android.os.Bundle;

import com.cybetor.obvitro.fragment.decorator.GridDecorator;

/**
 * Support for:
 * grid, true shows the route's photos as a grid
 */
public class GridPlugin extends RouterLoader.Plugin {

    public GridPlugin() {
        super("grid");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object data, Bundle output) {
        if (Boolean.TRUE.equals(data)) GridDecorator.apply(output);
    }
}
