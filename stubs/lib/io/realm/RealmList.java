// Stand-in for Realm's Java API (Realm is not served here): see Realm.java. A list field of a
// model: it holds its objects directly.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    public RealmList(Collection<? extends E> items) {
        super(items);
    }
}
