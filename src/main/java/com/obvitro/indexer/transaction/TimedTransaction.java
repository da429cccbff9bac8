package com.obvitro.indexer.transaction;

import io.realm.Realm;

/**
 * A Realm transaction that keeps how long its work took (ns).
 */
public abstract class TimedTransaction implements Realm.Transaction {

    public long time;

    @Override
    public void execute(Realm realm) {
        long start = System.nanoTime();
        try {
            _execute(realm);
        } finally {
            time = System.nanoTime() - start;
        }
    }

    public abstract void _execute(Realm realm);
}
