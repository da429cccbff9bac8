/*
 * Resolves a view-type key for each item from its class name plus an optional "##" subtype suffix,
 * and maps each view type to a holder builder that both creates holders and computes ids. View
 * types come from a counter, one per registration, starting at 1. Null items map to type 0 and
 * unregistered keys map to the counter plus 100, and both resolve through the dummy builder.
 * createHolder can wrap the parent's context through the ContextFactory so that holders and the
 * views they inflate see registered services. Registrations should come before the adapter queries
 * types, because unknown keys fall back rather than fail.
 */
package com.obvitro.recyclerviewtools.generics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;

// Maps data classes to view types and holder builders; registerHolder derives the builder from the holder's annotations
public class GenericResolver {

    private final static String TAG = GenericResolver.class.getSimpleName();
    private final ContextFactory contextFactory;
    private HashMap<String, Integer> classKey2ViewType = new HashMap<>();
    private HashMap<Integer, GenericHolder.Builder> viewType2HolderBuilder = new HashMap<>();
    private GenericHolder.Builder dummyHolderBuilder;
    private Bundle bundle;
    /**
     * Last view type issued; newType pre-increments, so the first registration gets 1 and 0 stays
     * free for null items.
     */
    private int typeCounter;

    public static abstract class SubResolver<T>
    {
        abstract public String key(T object);
    }

    public interface ContextFactory
    {
        Context setUpContext(Context context);
    }

    /**
     * Keyed by exact runtime class, so instances of a subclass of a registered class get no
     * subtype suffix.
     */
    private HashMap<Class, SubResolver> class2VSubTypeResolver = new HashMap<>();

    public GenericResolver(ContextFactory contextFactory){
        this.contextFactory = contextFactory;
        typeCounter = 0;
    }

    public GenericResolver setBundle(Bundle bundle){
        this.bundle = bundle;
        return this;
    }

    /**
     * Finds the model class from the resolver subclass's generic superclass, walking up past
     * parents that are not parameterized. For example, class A extends SubResolver<Post> registers
     * A under Post. It throws if no parameterized parent is found before SubResolver itself.
     */
    public GenericResolver subResolver(SubResolver subResolver) {
        Class cls = subResolver.getClass();
        Class modelClass = null;
        while (modelClass == null && cls != SubResolver.class) {
            try {
                modelClass = (Class) ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
            } catch (ClassCastException e) {
                cls = cls.getSuperclass();
            }
        }
        if (modelClass == null)
            throw new IllegalStateException("SubTypeResolver " + subResolver.toString() + "must be parametrized <>");
        class2VSubTypeResolver.put(modelClass, subResolver);
        return this;
    }

    public GenericResolver dummyHolder(GenericHolder.Builder builder){
        dummyHolderBuilder = builder;
        return this;
    }

    public Bundle getBundle(){
        return bundle;
    }

    public int newType(){
        return ++typeCounter;
    }

    private GenericHolder.Builder holderBuilder(int viewType) {
        GenericHolder.Builder builder = viewType2HolderBuilder.get(viewType);

        if (builder == null) {
            builder = dummyHolderBuilder;
        }
        return builder;
    }

    /**
     * Uses the bare class name as key, so objects whose class has a SubResolver get a suffixed key
     * and will not match this registration.
     */
    public GenericResolver registerClass(Class modelClass, GenericHolder.Builder builder) {
        int i = newType();
        classKey2ViewType.put(modelClass.getName(), i);
        viewType2HolderBuilder.put(i, builder);
        return this;
    }

    public GenericResolver registerHolder(Class holderClass) {
        SubType subType = (SubType) holderClass.getAnnotation(SubType.class);
        Class modelClass = holderToData(holderClass);

        int i = newType();
        String name = modelClass.getName();

        if (subType != null) {
            name = name + "##" + subType.value();
        }

        classKey2ViewType.put(name, i);
        // @Layout is required on the holder, since the builder reads it in its constructor.
        viewType2HolderBuilder.put(i, new AnnotationResolver(holderClass, modelClass));

        return this;
    }

    public static Class holderToData(Class holderClass) {
        if (GenericHolder.class.isAssignableFrom(holderClass) == false) {
            throw new IllegalStateException("Class " + holderClass.getName() + " is not an instance assignable to" + GenericHolder.class.getName());
        }

        Type holderSuperClass = null;
        Class cls = holderClass;

        // The first parameterized superclass supplies the data class as its first type argument; a
        // raw superclass throws ClassCastException and moves the search one level up.
        while (holderSuperClass == null && cls != GenericHolder.class) {
            try {
                holderSuperClass = ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
            } catch (ClassCastException e) {
                cls = cls.getSuperclass();
            }
        }

        return (Class) holderSuperClass;
    }

    public Integer viewType(Object object) {
        Integer key;
        if (object == null) {
            key = 0;
        } else {
            String objectKey = getClassKey(object);
            key = classKey2ViewType.get(objectKey);

            if (key == null) {
                // The fallback type is above every type issued so far, so it matches no registered
                // holder, and holderBuilder then falls back to the dummy builder.
                key = typeCounter + 100;
            }
        }
        return key;
    }

    public String getClassKey(Object object) {
        if (object == null) {
            return null;
        }

        Class modelClass = object.getClass();
        String classKey = modelClass.getName();
        SubResolver subTypeResolver = class2VSubTypeResolver.get(modelClass);
        if (subTypeResolver != null) {
            classKey = classKey + "##" + subTypeResolver.key(object);
        }
        return classKey;
    }

    /**
     * Ids go through the same type lookup, so an unregistered item gets its id from the dummy
     * builder. GenericPotatoAdapter overrides getItemId and does not use this.
     */
    public Long id(Object object) {
        if (object == null) {
            return 0L;
        }

        int type = viewType(object);
        GenericHolder.Builder ctor = holderBuilder(type);
        return ctor.id(object);
    }

    public GenericHolder createHolder(ViewGroup parent, int viewType) {
        Context context = null;
        LayoutInflater inflater = null;
        if(contextFactory == null) {
            context = parent.getContext();
            inflater = LayoutInflater.from(context);
        } else {
            // The inflater is cloned onto the wrapped context, so views the holder inflates see
            // the same services as holder.getContext().
            LayoutInflater systemInflater = LayoutInflater.from(parent.getContext());
            context = contextFactory.setUpContext(parent.getContext());
            inflater = systemInflater.cloneInContext(context);
        }
        GenericHolder.Builder ctor = holderBuilder(viewType);
        GenericHolder holder = null;
        holder = ctor.inContext(context).create(parent, inflater);
        holder.create();
        return holder;
    }

    private static class AnnotationResolver<T> extends GenericHolder.Builder<T> {
        private final Class holderClass;
        private final Class dataClass;
        private final int layoutId;
        private final String idPrefix;
        /**
         * Holds the first declared constructor with exactly one parameter, made accessible so
         * private holder constructors work; create passes it the inflated view.
         */
        private final Constructor ctor;
        private final Field field;

        public AnnotationResolver(Class holderClass, Class dataClass) {
            this.holderClass = holderClass;
            this.dataClass = dataClass;

            Layout layout = (Layout) holderClass.getAnnotation(Layout.class);
            Id idStr = (Id) holderClass.getAnnotation(Id.class);

            layoutId = layout.value();
            // Prefixing with a hash of the holder class name keeps equal field values under
            // different holder types from producing the same id string.
            idPrefix = String.valueOf(holderClass.getCanonicalName().hashCode());

            Constructor ctor = null;
            Constructor[] ctors = holderClass.getDeclaredConstructors();
            for (int i = 0; i < ctors.length; i++) {
                ctor = ctors[i];
                Type[] types = ctor.getGenericParameterTypes();
                if (types.length == 1) {
                    ctor.setAccessible(true);
                    break;
                }
            }
            this.ctor = ctor;

            Field field = null;
            try {
                // @Id names the data field to read, defaulting to "id". Only fields declared
                // directly on the data class are found; a missing field leaves ids null, which
                // Builder.id turns into 0.
                String value = idStr == null ? "id" : idStr.value();
                field = dataClass.getDeclaredField(value);
                field.setAccessible(true);
            } catch (NoSuchFieldException e) {
                // this is fine
            }
            this.field = field;
        }

        @Override
        public GenericHolder create(ViewGroup parent, LayoutInflater inflater) {
            // Inflated without attaching, since RecyclerView adds the item view itself; any
            // constructor failure is rethrown naming both the holder and data classes.
            View view = inflater.inflate(layoutId, parent, false);
            Object obj = null;
            try {
                obj = ctor.newInstance(view);
                GenericHolder holder = (GenericHolder) obj;
                holder.setContext(context);
                return (GenericHolder) obj;
            } catch (Exception e) {
                throw new IllegalStateException(String.format(Locale.US, "Failed creating %s for %s, please check holder's ctor", holderClass.getName(), dataClass.getName()), e);
            }
        }

        @Override
        protected String idStr(T object) {
            String id = null;
            try {
                // String concatenation makes a null field value still give a non-empty id: a
                // prefix of 123 plus null gives "123null".
                id = field == null ? null : idPrefix + field.get(object);
            } catch (IllegalAccessException e) {
            }
            return id;
        }
    }
}
