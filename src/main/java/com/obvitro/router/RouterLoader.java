package com.obvitro.router;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds a {@link Router} from a navigation map (route pattern -> config) and a set of plugins,
 * one plugin for each config key it knows.
 */
public class RouterLoader {

    public static abstract class Plugin {
        private final String name;

        public Plugin(String name) {
            this.name = name;
        }

        /** the config key this plugin reads */
        public String getName() {
            return name;
        }

        public abstract void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object data, Bundle output);
    }

    private final List<Plugin> plugins = new ArrayList<>();

    public static RouterLoader prepare() {
        return new RouterLoader();
    }

    public RouterLoader plugin(Plugin plugin) {
        plugins.add(plugin);
        return this;
    }

    /** a null map (asset missing) gives a router without routes */
    public Router load(Map<String, Object> map) {
        Router router = new Router();
        loadInto(map, router);
        return router;
    }

    public void loadInto(Map<String, Object> map, Router router) {
        router.addPlugins(plugins);
        router.addRoutes(map);
    }

    /**
     * "string/name", "@string/name" or just "name" (a string) to its resource id, 0 when unknown.
     */
    public static int getResIDByName(Context context, String name) {
        if (name == null) return 0;
        String type = "string";
        if (name.startsWith("@")) name = name.substring(1);
        int slash = name.indexOf('/');
        if (slash > 0) {
            type = name.substring(0, slash);
            name = name.substring(slash + 1);
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
