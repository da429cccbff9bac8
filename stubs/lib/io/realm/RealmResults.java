// Stand-in for Realm's Java API (Realm is not served here): see Realm.java. The result of a
// query: a snapshot list of the matching managed objects.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class RealmResults<E> extends ArrayList<E> {

    final Realm realm;
    final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz, Collection<E> items) {
        super(items);
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Throws IndexOutOfBoundsException when there are no results, as Realm does. */
    public E first() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(0);
    }

    public E last() {
        if (isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return get(size() - 1);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, this);
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(final String field, final Sort order) {
        ArrayList<E> sorted = new ArrayList<>(this);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable va = (Comparable) RealmQuery.value(a, field);
                Comparable vb = (Comparable) RealmQuery.value(b, field);
                int c = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : va.compareTo(vb);
                return order == Sort.ASCENDING ? c : -c;
            }
        });
        return new RealmResults<>(realm, clazz, sorted);
    }

    public boolean deleteAllFromRealm() {
        for (E e : this) realm.remove((RealmObject) e);
        return !isEmpty();
    }
}
