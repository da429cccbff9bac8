/*
 * Resolves the "decorators" entry into decorator classes and files each into the output bundle.
 * Every entry is looked up across PACKAGES in order and passed through its class's optional static
 * configFor. It then goes either to the serialized presenter builder under KEY_PRESENTER or to the
 * class list under KEY_DECORATORS.
 */
package com.obvitro.router;

import android.os.Bundle;
import android.util.Log;

import com.obvitro.ui.decorator.Deco;
import com.obvitro.ui.decorator.Presenter;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Support for:
 * decorators, a list of class names, each alone or as a one-entry map of name to its config.
 * Presenter decorators (Deco) go to the presenter builder, the others (fragment decorators) to
 * "NavigationIntent.key.decorator". A decorator whose static configFor(context, config, output) returns false is
 * left out.
 */
public class DecoratorsPlugin extends RouterLoader.Plugin {
    public static final String KEY_DECORATORS = "NavigationIntent.key.decorator";
    public static final String KEY_PRESENTER = "NavigationIntent.key.presenterDecorators";
    /** fragment decorators first; a presenter decorator of the same simple name needs its full name */
    public static final String[] PACKAGES = {
            "com.cybetor.obvitro.fragment.decorator.menu",
            "com.cybetor.obvitro.fragment.decorator",
            "com.cybetor.obvitro.fragment.decorator.settings",
            "com.obvitro.ui.decorator",
            "com.obvitro.activity",
    };
    public DecoratorsPlugin() {
        this("decorators");
    }

    /**
     * Lets a subclass handle the same format under another config key.
     */
    protected DecoratorsPlugin(String name) {
        super(name);
    }

    public static Presenter.Builder getPresenterBuilder(Bundle bundle) {
        return Presenter.getBuilder(bundle.getSerializable(KEY_PRESENTER));
    }

    public static void setPresenterBuilder(Bundle bundle, Presenter.Builder builder) {
        bundle.putSerializable(KEY_PRESENTER, builder);
    }

    @Override
    public void outputFor(AbstractRouter<Bundle, Bundle>.RouteContext context, Object data, Bundle output) {
        // A single value is treated as a one-entry list.
        List<?> entries = data instanceof List ? (List<?>) data : Collections.singletonList(data);
        for (Object entry : entries) {
            String name;
            Object config = null;
            // Only a map with exactly one entry names a decorator; maps with more entries and
            // values of other types are skipped silently.
            if (entry instanceof Map && ((Map<?, ?>) entry).size() == 1) {
                Map.Entry<?, ?> only = ((Map<?, ?>) entry).entrySet().iterator().next();
                name = String.valueOf(only.getKey());
                config = only.getValue();
            } else if (entry instanceof String) {
                name = (String) entry;
            } else {
                continue;
            }

            Class<?> decorator = RouterUtils.classForName(PACKAGES, name);
            if (decorator == null) {
                Log.w("DecoratorsPlugin", "no decorator " + name);
                continue;
            }
            // A false from configFor drops the decorator without touching the output lists.
            if (!configFor(decorator, context, config, output)) continue;

            if (Deco.class.isAssignableFrom(decorator)) {
                // The builder is read from the bundle, and the result of addDecorator is stored
                // back under KEY_PRESENTER for each presenter decorator.
                setPresenterBuilder(output, getPresenterBuilder(output).addDecorator(decorator));
            } else {
                append(output, decorator);
            }
        }
    }

    /** adds a fragment decorator to the bundle's list, once */
    public static void append(Bundle bundle, Class<?> decorator) {
        // Accepts an earlier value stored either as a list or as a single class, and always writes
        // back a new list.
        ArrayList<Class<?>> list = new ArrayList<>();
        Object old = bundle.getSerializable(KEY_DECORATORS);
        if (old instanceof List) {
            for (Object o : (List<?>) old) list.add((Class<?>) o);
        } else if (old instanceof Class) {
            list.add((Class<?>) old);
        }
        // Keeps the first occurrence, so appending a class twice leaves one entry.
        if (!list.contains(decorator)) list.add(decorator);
        bundle.putSerializable(KEY_DECORATORS, list);
    }

    /** true when the decorator has no static configFor */
    protected boolean configFor(Class<?> decorator, AbstractRouter<Bundle, Bundle>.RouteContext context, Object config, Bundle output) {
        try {
            // getDeclaredMethod finds only a method declared on the class itself with exactly
            // these parameter types, not an inherited one.
            Method method = decorator.getDeclaredMethod("configFor", AbstractRouter.RouteContext.class, Object.class, Bundle.class);
            if (!Modifier.isStatic(method.getModifiers())) return true;
            method.setAccessible(true);
            // Only a Boolean true result keeps the decorator; null or false drops it.
            return Boolean.TRUE.equals(method.invoke(null, context, config, output));
        } catch (NoSuchMethodException e) {
            return true;
        } catch (Exception e) {
            // Any other failure in lookup or invocation, including an exception thrown inside
            // configFor, is logged and drops the decorator.
            Log.e("DecoratorsPlugin", "configFor " + decorator.getName(), e);
            return false;
        }
    }

}
