// Stand-in for Realm's Java API (Realm is not served here): see Realm.java. Conditions are
// checked against the objects' fields by name ("a.b" follows a field that holds an object or a
// list; through a list, a condition holds when it holds for any element).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Conditions are only stored while the query is built and are tested by reflection on each
 * object's fields when findAll runs; unlike Realm, which rejects an unknown field name, or a field
 * whose type does not fit the condition, as the condition is added, an unknown name throws only
 * there and only if some object is scanned, and a range condition on a non-number field simply
 * fails to match.
 */
public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final Collection<E> source;
    private final List<String> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz, Collection<E> source) {
        this.realm = realm;
        this.clazz = clazz;
        this.source = source;
    }

    private boolean negate;

    private RealmQuery<E> add(String field, final Condition condition) {
        final boolean not = negate;
        negate = false;
        fields.add(field);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object value) {
                boolean any = false;
                if (value instanceof Many) {
                    for (Object v : (Many) value) any |= condition.matches(v);
                } else {
                    any = condition.matches(value);
                }
                return any != not;
            }
        });
        return this;
    }

    /** Negates the next condition. */
    public RealmQuery<E> not() {
        negate = true;
        return this;
    }

    /** The values found through a list. */
    private static class Many extends ArrayList<Object> {
    }

    public RealmQuery<E> equalTo(String field, final Object expected) {
        return add(field, new Condition() {
            @Override
            public boolean matches(Object value) {
                return expected == null ? value == null : expected.equals(value);
            }
        });
    }

    public RealmQuery<E> notEqualTo(String field, final Object expected) {
        return add(field, new Condition() {
            @Override
            public boolean matches(Object value) {
                return expected == null ? value != null : !expected.equals(value);
            }
        });
    }

    public RealmQuery<E> between(String field, final double from, final double to) {
        return add(field, new Condition() {
            @Override
            public boolean matches(Object value) {
                return value instanceof Number && ((Number) value).doubleValue() >= from && ((Number) value).doubleValue() <= to;
            }
        });
    }

    public RealmQuery<E> greaterThan(String field, final double limit) {
        return add(field, new Condition() {
            @Override
            public boolean matches(Object value) {
                return value instanceof Number && ((Number) value).doubleValue() > limit;
            }
        });
    }

    public RealmQuery<E> lessThan(String field, final double limit) {
        return add(field, new Condition() {
            @Override
            public boolean matches(Object value) {
                return value instanceof Number && ((Number) value).doubleValue() < limit;
            }
        });
    }

    /**
     * Results are a snapshot copied here, not Realm's live results that follow later writes.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E e : source) {
            boolean ok = true;
            for (int i = 0; ok && i < conditions.size(); i++) {
                ok = conditions.get(i).matches(value(e, fields.get(i)));
            }
            if (ok) found.add(e);
        }
        return new RealmResults<>(realm, clazz, found);
    }

    /** The first match, or null. */
    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    public long count() {
        return findAll().size();
    }

    static Object value(Object object, String path) {
        Object o = object;
        for (String name : path.split("\\.")) {
            if (o instanceof Many) {
                Many next = new Many();
                for (Object element : (Many) o) {
                    Object v = field(element.getClass(), name, element);
                    if (v instanceof Collection) next.addAll((Collection<?>) v); else next.add(v);
                }
                o = next;
            } else if (o == null) {
                return null;
            } else {
                o = field(o.getClass(), name, o);
                if (o instanceof Collection) {
                    Many many = new Many();
                    many.addAll((Collection<?>) o);
                    o = many;
                }
            }
        }
        return o;
    }

    private static Object field(Class<?> c, String name, Object o) {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }
}
