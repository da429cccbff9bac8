/*
 * Maps data objects to integer view types and each view type to a builder that inflates and
 * constructs a holder for that data. Types come from registerClass, which keys on the plain class
 * name, or registerHolder, which reads the data class from the holder's generic superclass, keys
 * on its name plus an optional SubType suffix, and builds holders from annotations. A SubResolver
 * registered for a data class makes getClassKey append a per-instance suffix, so one class can map
 * to several holders. viewType, id and createHolder all resolve through the same maps, falling
 * back to the dummy builder for unknown types.
 */
package com.obvitro.generics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Locale;

/**
 * Provide knowledge about layouts & data
 */
public class GenericResolver {
    private static final String TAG = GenericResolver.class.getSimpleName();

    private final ContextFactory contextFactory;
    /**
     * Last issued view type; starting at 0 means registered types begin at 1 and 0 stays reserved
     * for null data.
     */
    private int typeCounter;
    /**
     * Fallback for any view type with no registered builder; stays null until dummyHolder is
     * called.
     */
    private GenericHolder.Builder dummyHolderBuilder;

    private HashMap<Integer, GenericHolder.Builder> viewType2HolderBuilder = new HashMap<>();
    /**
     * Keys are a class name, optionally followed by "##" and a sub-type string, and must match
     * what getClassKey produces.
     */
    private HashMap<String, Integer> classKey2ViewType = new HashMap<>();
    /**
     * Looked up by exact runtime class, so a subclass of the registered data class gets no
     * sub-type suffix.
     */
    private HashMap<Class, SubResolver> class2VSubTypeResolver = new HashMap<>();

    /**
     * Handed to every holder in createHolder before its create hook runs.
     */
    private Bundle bundle; // sometimes we need additional data, not inside data element

    public GenericResolver(ContextFactory contextFactory) {
        this.contextFactory = contextFactory;
        typeCounter = 0;
    }

    public GenericResolver setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int newType() {
        // Pre-increment, so the first call returns 1; each registration consumes one value.
        return ++typeCounter;
    }

    public Integer viewType(Object data) {
        if (data == null)
            return 0;

        // unregistered classes get a type without a builder, so the dummy holder is used
        Integer viewType = classKey2ViewType.get(getClassKey(data));
        // With three registrations typeCounter is 3, so an unknown class gets 103; the value moves
        // as more types are registered.
        return viewType == null ? typeCounter + 100 : viewType;
    }

    public String getClassKey(Object data) {
        if (data == null)
            return null;

        // The key is the plain class name unless a SubResolver exists for this class, e.g.
        // "a.Photo" becomes "a.Photo##grid" when the resolver returns "grid".
        Class clazz = data.getClass();
        String name = clazz.getName();
        final SubResolver vSubResolver = class2VSubTypeResolver.get(clazz);
        if(vSubResolver != null) {
            name += "##" + vSubResolver.key(data);
        }
        return name;
    }

    public GenericResolver subResolver(SubResolver vTypeResolver) {
        Class clazz = vTypeResolver.getClass();
        Class dataClass = null;

        // find out generic type
        // we need to walk up, because it could have subClasses
        while (dataClass == null && clazz != SubResolver.class) {
            // A non-parameterized superclass, or a type argument that is not a Class, raises
            // ClassCastException, and the walk moves one class up.
            try {
                dataClass = (Class) ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];

            } catch (ClassCastException exception) {
                clazz = clazz.getSuperclass();
            }
        }

        if (dataClass == null) {
            throw new IllegalStateException("SubTypeResolver " + vTypeResolver.toString() + "must be parametrized <>");
        }

        // A second resolver for the same data class replaces the first.
        class2VSubTypeResolver.put(dataClass, vTypeResolver);

        return this;
    }

    /**
     * Shows up when no holder is registered for a view type
     */
    public GenericResolver dummyHolder(GenericHolder.Builder builder) {
        dummyHolderBuilder = builder;
        return this;
    }

    public Long id(Object data) {
        if (data == null)
            return 0L;
        // Delegates to the builder chosen by the data's view type, which is the dummy builder for
        // unregistered classes.
        return holderBuilder(viewType(data)).id(data);
    }

    public GenericHolder createHolder(ViewGroup parent, int viewType) {
        Context context;
        LayoutInflater inflater;

        // Without a factory, holders inflate with the parent's own context.
        if (contextFactory == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
        } else {
            inflater = LayoutInflater.from(parent.getContext());
            context = contextFactory.setUpContext(parent.getContext());
            // The inflater is cloned into the wrapped context so inflated views receive it too,
            // not just the holder.
            inflater = inflater.cloneInContext(context);
        }

        // The builder receives the context before create so the new holder can be given it.
        GenericHolder holder = holderBuilder(viewType)
                .inContext(context)
                .create(parent, inflater);

        // The bundle is set before the holder's create hook, so create can read it.
        holder.setBundle(bundle).create();

        return holder;
    }

    /**
     * Fetch holder from Map via view type, could be dummy holder
     */
    private GenericHolder.Builder holderBuilder(int viewType) {
        GenericHolder.Builder b = viewType2HolderBuilder.get(viewType);
        return b == null ? dummyHolderBuilder : b;
    }

    public GenericResolver registerClass(Class clazz, GenericHolder.Builder builder) {
        int newType = newType();
        // Only the plain class name is stored, so a class that also has a SubResolver never
        // matches this key; re-registering a class maps it to a new type.
        classKey2ViewType.put(clazz.getName(), newType);
        viewType2HolderBuilder.put(newType, builder);
        return this;
    }

    /**
     * Will resolve data class from holder
     */
    public static Class holderToData(Class holderClass) {
        // Returns the first type argument of the nearest parameterized superclass, or null when
        // the walk reaches GenericHolder without one, e.g. a holder extending raw GenericHolder.
        Class dataClass = null;
        Class clazz = holderClass;

        // Rejecting classes outside the holder hierarchy guarantees the walk below ends at
        // GenericHolder.
        if (!GenericHolder.class.isAssignableFrom(clazz))
            throw new IllegalStateException("Class " + holderClass.getName() + " is not an instance assignable to" + GenericHolder.class.getName());

        // find out generic type by walking up
        while (dataClass == null && clazz != GenericHolder.class) {

            try {
                dataClass = (Class) ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
            } catch (ClassCastException exception) {
                clazz = clazz.getSuperclass();
            }
        }

        return dataClass;
    }

    public GenericResolver registerHolder(Class clazz) {
        // holder may declare a sub type, which is appended to the data class key

        SubType holderSubType = (SubType) clazz.getAnnotation(SubType.class);

        Class dataClass = holderToData(clazz);
        int newType = newType();

        // A SubType value is appended the same way getClassKey appends a SubResolver key, so both
        // strings must be equal for data to reach this holder.
        String key = dataClass.getName();
        if(holderSubType != null) {
            key += "##" + holderSubType.value();
        }

        classKey2ViewType.put(key, newType);
        viewType2HolderBuilder.put(newType, new AnnotationResolver(clazz, dataClass));
        return this;
    }

    /**
     * Builder that reads a holder class's annotations and constructor once at registration and
     * then creates holders reflectively.
     */
    private static class AnnotationResolver extends GenericHolder.Builder {

        private final Class holderClass;
        private final Class dataClass;

        private final int layoutId;
        private final int layoutWrapperId;
        private final String idPrefix;
        private final Constructor ctor;
        private final Field field;

        public AnnotationResolver(Class holderClass, Class dataClass) {

            this.holderClass = holderClass;
            this.dataClass = dataClass;

            Layout layout = (Layout) holderClass.getAnnotation(Layout.class);
            LayoutWrapper layoutWrapper = (LayoutWrapper) holderClass.getAnnotation(LayoutWrapper.class);
            Id id = (Id) holderClass.getAnnotation(Id.class);
            // The holder class must carry @Layout; its value is read without a null check.
            layoutId = layout.value();

            // Zero means no wrapper; create wraps only when this is positive.
            layoutWrapperId = layoutWrapper == null ? 0 : layoutWrapper.value();
            // The decimal hash of the holder's canonical name keeps ids from different holder
            // classes apart even when their id fields are equal.
            idPrefix = String.valueOf(holderClass.getCanonicalName().hashCode());

            // one ctor for putting an itemView and be good
            Constructor ctor = null;
            // Takes the first declared constructor with exactly one parameter; if none has one,
            // the last constructor examined is kept.
            Constructor[] ctors = holderClass.getDeclaredConstructors();
            for (int i = 0; i < ctors.length; i++) {
                ctor = ctors[i];
                if (ctor.getGenericParameterTypes().length == 1) {
                    // Allows private or package-private holder constructors to be called.
                    ctor.setAccessible(true);
                    break;
                }
            }
            this.ctor = ctor;

            // couldn't make it final
            Field field = null;
            try {
                // Uses the field named by @Id, or "id", declared directly on the data class;
                // inherited fields are not found, and a missing field leaves this null.
                field = dataClass.getDeclaredField(id == null ? "id" : id.value());
                field.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
            this.field = field;
        }

        @Override
        public GenericHolder create(ViewGroup parent, LayoutInflater inflater) {
            // Inflated against the parent for layout params but not attached, leaving attachment
            // to the caller.
            View view = inflater.inflate(layoutId, parent, false);

            if (layoutWrapperId > 0) {
                ViewGroup wrapper = (ViewGroup) inflater.inflate(layoutWrapperId, parent, false);
                // The item layout goes first inside the wrapper, and the wrapper becomes the
                // holder's root view.
                wrapper.addView(view, 0);
                view = wrapper;
            }


            try {
                // context here is what createHolder passed through inContext.
                GenericHolder holder = (GenericHolder) ctor.newInstance(view);
                return holder.setContext(context);

            } catch (Exception e) {
                throw new IllegalStateException(String.format(Locale.US, "Failed creating %s for %s, please check holder's ctor", holderClass.getName(), dataClass.getName()), e);
            }
        }

        @Override
        protected String idStr(Object object) {
            // The prefix joined with the field value, e.g. an id of 42 gives the prefix followed
            // by "42"; an access failure returns null.
            String id = null;
            try {
                id = idPrefix + field.get(object);
            } catch (IllegalAccessException e) {
            }
            return id;
        }
    }

    /** Lowest level of a sub-type resolver - that's just string hashing */
    public static abstract class SubResolver<T> {

        /**
         * Just dump your object content to a hashing function
         */
        public abstract String key(T data);
    }

    /**
     * Receives the parent's context and returns the one used to inflate views and handed to the
     * holder.
     */
    public interface ContextFactory {
        Context setUpContext(Context base);
    }
}
