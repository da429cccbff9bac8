/*
 * Produces Context wrappers whose getSystemService returns objects registered here by name,
 * falling back to the real system service. Services are registered by chained calls, and
 * setUpContext wraps a base context. Every wrapper reads the factory's own map.
 */
package com.obvitro.generics;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;

public class GenericContextFactory implements GenericResolver.ContextFactory {

    private HashMap<String, Object> services = new HashMap<>();

    public GenericContextFactory registerService(String systemService, Object service) {
        services.put(systemService, service);
        return this;
    }

    public void tearDownServices() {
        services.clear();
    }

    public <T> T getService(String systemService) {
        // Unchecked cast: a stored object of another type fails with ClassCastException where the
        // caller assigns the result.
        return (T) services.get(systemService);
    }

    public static <T> T getService(Context context, String systemService) {
        return (T) context.getSystemService(systemService);
    }

    @Override
    public Context setUpContext(Context context) {
        // The map is shared, not copied, so later registrations and tearDownServices affect
        // contexts already created.
        return new GenericContext(context, services);
    }

    public static class GenericContext extends ContextWrapper {
        private HashMap<String, Object> services = new HashMap<>();

        public GenericContext(Context base, HashMap<String, Object> services) {
            super(base);
            this.services = services;
        }

        @Override
        public Object getSystemService(String name) {
            Object tmp = services.get(name);
            // A missing name, or one registered with null, falls through to the base context.
            if (tmp == null) {
                tmp = super.getSystemService(name);
            }
            return tmp;
        }
    }
}
