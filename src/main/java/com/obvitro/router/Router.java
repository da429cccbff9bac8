package com.obvitro.router;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

/**
 * The router of the app: a route string in, the navigation bundle of its screen out.
 */
public class Router extends AbstractRouter<Bundle, Bundle> {
    public static final String KEY_PATH = "NavIntent.key.path";
    /** simple name of the fragment class (package com.cybetor.obvitro.fragment) that shows the route */
    public static final String KEY_FRAGMENT = "NavIntent.key.fragment";

    /** the router the app built last; there is one per process */
    private static Router sRouter;

    public static Router from(Context context) {
        return sRouter;
    }

    Router() {
        sRouter = this;
    }

    @Override
    public Router globalParam(String name, Object value) {
        super.globalParam(name, value);
        return this;
    }

    @Override
    protected Bundle newOutput(RouteContext context) {
        Bundle output = new Bundle();
        output.putString(KEY_PATH, context.getUrl());
        Object fragment = context.getConfig().get("fragment");
        if (fragment instanceof String) output.putString(KEY_FRAGMENT, (String) fragment);
        // "args": bundle key -> value, ":name" values taken from the route's params
        Object args = context.getConfig().get("args");
        if (args instanceof Map) {
            for (Map.Entry<?, ?> arg : ((Map<?, ?>) args).entrySet()) {
                String value = context.fill(String.valueOf(arg.getValue()));
                if (value != null) output.putString(String.valueOf(arg.getKey()), value);
            }
        }
        return output;
    }

    @Override
    protected void apply(RouterLoader.Plugin plugin, RouteContext context, Object data, Bundle output) {
        plugin.outputFor(context, data, output);
    }
}
