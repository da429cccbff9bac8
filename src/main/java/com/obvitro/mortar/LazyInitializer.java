package com.obvitro.mortar;

/**
 * A scope service that is made the first time it is asked for (see BusService.get).
 */
public abstract class LazyInitializer<T> {

    private T value;

    protected abstract T create();

    public synchronized T get() {
        if (value == null) {
            value = create();
        }
        return value;
    }
}
