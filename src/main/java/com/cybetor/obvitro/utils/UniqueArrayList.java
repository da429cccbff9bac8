package com.cybetor.obvitro.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list that keeps each element once, in the order it was first added.
 */
public class UniqueArrayList<T> extends ArrayList<T> {

    @Override
    public boolean add(T t) {
        return !contains(t) && super.add(t);
    }

    @Override
    public void add(int index, T t) {
        if (!contains(t)) super.add(index, t);
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        boolean changed = false;
        for (T t : c) changed |= add(t);
        return changed;
    }
}
