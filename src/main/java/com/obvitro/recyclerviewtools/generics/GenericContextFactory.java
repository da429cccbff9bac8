/*
 * Supplies holders with a wrapped Context whose getSystemService first looks up objects registered
 * here by name, then falls back to the real system services. GenericContext shares this factory's
 * map rather than copying it, so services registered or cleared later are seen by contexts already
 * handed out.
 */
package com.obvitro.recyclerviewtools.generics;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;

public class GenericContextFactory implements GenericResolver.ContextFactory {

    private HashMap<String, Object> services = new HashMap<>();

    public GenericContextFactory registerService(String name, Object cls){
        services.put(name, cls);
        return this;
    }

    public void tearDownServices(){
        services.clear();
    }

    public <T> T getService(String name){
        return (T) services.get(name);
    }

    /**
     * Works on any Context, so a holder given a GenericContext reaches registered services by
     * name.
     */
    public static <T> T getService(Context context, String name){
        return (T) context.getSystemService(name);
    }

    @Override
    public Context setUpContext(Context context) {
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

            Object cls = services.get(name);
            // A null entry, whether absent or stored as null, falls through to the base context.
            if(cls == null) return super.getSystemService(name);

            return cls;
        }
    }
}
