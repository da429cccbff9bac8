/*
 * Contract for an asynchronous job whose result can be fetched, waited for, or asked to stop.
 */
package com.cybetor.obvitro.cropimage;

import java.util.concurrent.ExecutionException;

/**
 * Interface for indicating cancelable jobs.
 */
public interface Cancelable<T> {
    public T get() throws InterruptedException, ExecutionException;
    public void await() throws InterruptedException;
    public boolean requestCancel();
}
