/*
 * Holds an object weakly while letting two references to the same object compare equal, so they
 * can work as keys in sets and maps.
 */
package com.obvitro.indexer.utils;

import java.lang.ref.WeakReference;

/**
 * A weak reference that equals another one holding the same object.
 */
public class WeakEqualReference<T> extends WeakReference<T> {

    private final int hash;

    public WeakEqualReference(T referent) {
        super(referent);
        // The hash is taken once here so it stays fixed after the referent is collected; a cleared
        // reference then equals only itself.
        hash = referent.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WeakEqualReference)) return false;
        Object mine = get();
        return mine != null && mine == ((WeakEqualReference<?>) o).get();
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
