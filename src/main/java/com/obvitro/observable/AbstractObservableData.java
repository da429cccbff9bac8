package com.obvitro.observable;

import com.cybetor.obvitro.App;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.storage.Storage;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One object of a storage, watched by id: listeners hear each new version that reaches the
 * storage, and {@link #refresh()} fetches it again from the API into the storage.
 */
public abstract class AbstractObservableData<T> implements Storage.Subscription {

    public interface ObservableDataListener<T> {
        void onDataUpdate(T data);
    }

    protected final String id;
    private final CopyOnWriteArrayList<ObservableDataListener<T>> listeners = new CopyOnWriteArrayList<ObservableDataListener<T>>();
    private ObservableDataListener<T> listener;
    private boolean fetched;

    protected AbstractObservableData(String id) {
        this.id = id;
        storage().subscribe(id, this);
    }

    protected abstract Storage<T> storage();

    /** The API request for the object. */
    protected abstract RequestBuilder request();

    /** The stored version, or null before it was loaded. */
    public T getData() {
        return id == null ? null : storage().get(id);
    }

    /** Adds a listener; it hears the stored version at once when there is one. */
    public void addListener(ObservableDataListener<T> l) {
        if (l == null || !listeners.addIfAbsent(l)) return;
        T data = getData();
        if (data != null) l.onDataUpdate(data);
        else fetchOnce();
    }

    public void removeListener(ObservableDataListener<T> l) {
        listeners.remove(l);
    }

    /** The one listener of the single slot (null clears it); it hears the stored version at once. */
    public void setListener(ObservableDataListener<T> l) {
        listener = l;
        T data = getData();
        if (l != null && data != null) l.onDataUpdate(data);
        else if (l != null) fetchOnce();
    }

    /** A listener of an object that is not stored yet makes this fetch it, once. */
    private void fetchOnce() {
        if (id == null || fetched) return;
        fetched = true;
        refresh();
    }

    public void refresh() {
        request().with(App.the().account()).storeObject(storage().classname()).in(storage()).fetch(null).enqueue(App.queue);
    }

    @Override
    public void onUpdate(Storage.Subscription.Action action) {
        T data = getData();
        if (data == null) return;
        if (listener != null) listener.onDataUpdate(data);
        for (ObservableDataListener<T> l : listeners) l.onDataUpdate(data);
    }
}
