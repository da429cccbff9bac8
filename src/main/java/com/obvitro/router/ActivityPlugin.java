/*
 * Reads the "activity" entry, either a bare class name or a map with "name" and "decorators", and
 * writes the resolved activity class name and decorator classes into the output bundle.
 */
package com.obvitro.router;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Support for:
 * activity, the activity that hosts the route (a class name of com.cybetor.obvitro, MainActivity
 * when absent), or a map with "name" and "decorators" (activity decorators of com.obvitro.activity)
 */
public class ActivityPlugin extends RouterLoader.Plugin {
    public static final String KEY_ACTIVITY = "NavIntent.key.activity";
    public static final String KEY_ACTIVITY_DECORATORS = "NavIntent.key.activityDecorators";
    public static final String ACTIVITY_PACKAGE = "com.cybetor.obvitro";

    public ActivityPlugin() {
        super("activity");
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object data, Bundle output) {
        Map<?, ?> config = data instanceof Map ? (Map<?, ?>) data : null;
        // With a map, the name comes from its "name" key; KEY_ACTIVITY is written only when the
        // name is a string whose lookup in ACTIVITY_PACKAGE returns a class.
        Object name = config != null ? config.get("name") : data;
        if (name instanceof String) {
            Class<?> activity = RouterUtils.classForName(ACTIVITY_PACKAGE, (String) name);
            if (activity != null) output.putString(KEY_ACTIVITY, activity.getName());
        }
        if (config != null && config.get("decorators") instanceof List) {
            ArrayList<Class<?>> decorators = new ArrayList<>();
            for (Object decorator : (List<?>) config.get("decorators")) {
                Class<?> clazz = RouterUtils.classForName("com.obvitro.activity", String.valueOf(decorator));
                if (clazz != null) decorators.add(clazz);
            }
            // Put whenever "decorators" is a list, even if no entry resolved and the list is
            // empty.
            output.putSerializable(KEY_ACTIVITY_DECORATORS, decorators);
        }
    }
}
