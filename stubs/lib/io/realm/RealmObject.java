// Stand-in for Realm's Java API (Realm is not served here): see Realm.java. A model object is
// managed once it was copied into a Realm; it then stays in that Realm's store until deleted.
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {

    transient Realm realm;

    public boolean isManaged() {
        return realm != null;
    }

    public boolean isValid() {
        return realm == null || realm.contains(this);
    }

    public void deleteFromRealm() {
        if (realm == null) throw new IllegalStateException("the object is not managed by a Realm");
        realm.remove(this);
        realm = null;
    }
}
