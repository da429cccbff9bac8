// Stand-in for Realm's Java API (Realm is not served here): see Realm.java.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
