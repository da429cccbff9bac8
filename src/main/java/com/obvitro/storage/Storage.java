/*
 * Caches objects of one type by id and in named root lists, tells subscribers of changes, and
 * stores lists on disk with Kryo. Subclasses supply an object's id and its class, whose simple
 * name names the storage folder. Root lists come from obtainList. Edits go either straight to a
 * root list, which publishes each change, or through a transaction, whose commit records the items
 * in the id map and publishes once. push and delete reach every root list, and load and save do
 * their file work on one shared background thread.
 */
package com.obvitro.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Objects of one type kept by id, with named lists of them. A list can be saved to and loaded from
 * a file (Kryo) under the app's files dir. Subscribers hear of changes to an object (by id) or to a
 * list. Changes are made on a transaction, a copy of a list, and published on commit.
 */
public abstract class Storage<T> {

    /**
     * Callback for changes to one object or one list. It runs on the thread that made the change,
     * or on the main thread for load.
     */
    public interface Subscription {
        void onUpdate(Action action);

        /**
         * Names the change: push, delete, add, remove, commit, load, or a name the caller passes
         * to commit.
         */
        class Action {
            public final String name;

            public Action(String name) {
                this.name = name;
            }
        }
    }

    /**
     * A filter: items for which eval is false are dropped.
     */
    public interface Query<T> {
        boolean eval(T t);
    }

    /**
     * One thread handles the file work of every storage, so loads and saves run one at a time in
     * the order they were queued.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private static final Handler UI = new Handler(Looper.getMainLooper());

    protected final Context context;
    /**
     * Every object pushed, held by a root list or committed is recorded here; removing an item
     * from a list does not take it out of this map.
     */
    private final HashMap<String, T> objects = new HashMap<>();
    private final HashMap<String, CopyOnWriteArrayList<Subscription>> subscriptions = new HashMap<>();
    /**
     * Holds root lists only; transactions are never entered here, so push and delete do not touch
     * them.
     */
    private final HashMap<String, List> lists = new HashMap<>();
    private File dir;

    public Storage(Context context) {
        this.context = context;
    }

    public abstract String id(T o);

    public abstract Class<T> classname();

    public void init() {
        dir = new File(context.getFilesDir(), "storage/" + classname().getSimpleName());
        dir.mkdirs();
    }

    public synchronized T get(String id) {
        return id == null ? null : objects.get(id);
    }

    public synchronized boolean contains(String id) {
        return id != null && objects.containsKey(id);
    }

    /**
     * Returns the id-map objects plus any list items not already present by equals. The check is a
     * linear contains, so the cost grows with the square of the item count.
     */
    public synchronized Collection<T> getAll() {
        ArrayList<T> all = new ArrayList<>(objects.values());
        for (List list : lists.values()) {
            synchronized (list) {
                for (T t : list) {
                    if (!all.contains(t)) all.add(t);
                }
            }
        }
        return all;
    }

    /**
     * Stores the object, puts it in place of the item with its id in every list and tells the
     * subscribers of the object and of those lists ("push").
     */
    public void push(T o) {
        String id = id(o);
        ArrayList<List> changed = new ArrayList<>();
        synchronized (this) {
            objects.put(id, o);
            for (List list : lists.values()) {
                synchronized (list) {
                    // Only the first item with this id is replaced; a list that holds the id twice
                    // keeps the later copy.
                    int index = list.indexOfId(id);
                    if (index >= 0) {
                        list.setSilently(index, o);
                        changed.add(list);
                    }
                }
            }
        }
        // Subscribers are told after both locks are released, so a callback that calls back into
        // this storage does not run while those locks are held.
        Subscription.Action action = new Subscription.Action("push");
        notify(id, action);
        for (List list : changed) list.publish(action);
    }

    /**
     * Drops the object from the storage and from every list, and tells their subscribers
     * ("delete").
     */
    public void delete(String id) {
        ArrayList<List> changed = new ArrayList<>();
        synchronized (this) {
            objects.remove(id);
            for (List list : lists.values()) {
                synchronized (list) {
                    int index = list.indexOfId(id);
                    if (index >= 0) {
                        list.removeSilently(index);
                        changed.add(list);
                    }
                }
            }
        }
        Subscription.Action action = new Subscription.Action("delete");
        notify(id, action);
        for (List list : changed) list.publish(action);
    }

    public synchronized void subscribe(String id, Subscription s) {
        CopyOnWriteArrayList<Subscription> subs = subscriptions.get(id);
        // CopyOnWriteArrayList lets notify iterate over a snapshot while others subscribe or
        // unsubscribe; addIfAbsent keeps one subscriber from being called twice for the same id.
        if (subs == null) subscriptions.put(id, subs = new CopyOnWriteArrayList<>());
        subs.addIfAbsent(s);
    }

    public synchronized void unsubscribe(String id, Subscription s) {
        CopyOnWriteArrayList<Subscription> subs = subscriptions.get(id);
        if (subs != null) subs.remove(s);
    }

    private void notify(String id, Subscription.Action action) {
        CopyOnWriteArrayList<Subscription> subs;
        synchronized (this) {
            subs = subscriptions.get(id);
        }
        if (subs != null) for (Subscription s : subs) s.onUpdate(action);
    }

    /**
     * The one list of this name, made empty on first use.
     */
    public synchronized List obtainList(String name) {
        List list = lists.get(name);
        if (list == null) lists.put(name, list = new List(name, null));
        return list;
    }

    /**
     * Writes every root list on the calling thread and blocks until all are done; a list whose
     * write fails loses its file.
     */
    public void saveAll() {
        ArrayList<List> all;
        synchronized (this) {
            all = new ArrayList<>(lists.values());
        }
        for (List list : all) list.saveSync();
    }

    private synchronized void keep(java.util.List<T> items) {
        for (T t : items) {
            String id = id(t);
            if (id != null) objects.put(id, t);
        }
    }

    private File file(String name) {
        if (dir == null) init();
        try {
            // URL-encoding turns a name with slashes or spaces into a single file name in the
            // storage folder.
            return new File(dir, URLEncoder.encode(name, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Kryo kryo() {
        // A new Kryo is made on each call because one instance cannot be shared across threads.
        // The strategy uses a no-arg constructor where a class has one and otherwise creates the
        // object through Objenesis.
        Kryo kryo = new Kryo();
        kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
        return kryo;
    }

    public class List extends ArrayList<T> {
        private final String name;
        /**
         * Null for a root list; for a transaction, the root it commits into, even when the
         * transaction was made from another transaction.
         */
        private final List origin;
        private final HashMap<String, Object> meta = new HashMap<>();
        private final CopyOnWriteArrayList<Subscription> subscribers = new CopyOnWriteArrayList<>();
        private boolean dedupe;
        private int trimSize;

        List(String name, List origin) {
            this.name = name;
            this.origin = origin;
        }

        public String getName() {
            return name;
        }

        public Storage<T> getStorage() {
            return Storage.this;
        }

        public void subscribe(Subscription s) {
            subscribers.addIfAbsent(s);
        }

        public void unsubscribe(Subscription s) {
            subscribers.remove(s);
        }

        public void publish(Subscription.Action action) {
            // Transactions deliver to the root's subscribers, so subscribing to the root is enough
            // to hear their commits.
            List target = origin != null ? origin : this;
            for (Subscription s : target.subscribers) s.onUpdate(action);
        }

        public void enableDedupe(boolean dedupe) {
            this.dedupe = dedupe;
        }

        /** Keeps at most the first trimSize items after each commit and load (0: no limit). */
        public void setTrimSize(int trimSize) {
            this.trimSize = trimSize;
        }

        public Object getMeta(String key) {
            synchronized (meta) {
                return meta.get(key);
            }
        }

        public void setMeta(String key, Object value) {
            synchronized (meta) {
                meta.put(key, value);
            }
        }

        /**
         * A copy of this list to change and then commit; changes to it are published on commit only.
         */
        public List transaction() {
            // The copy goes through addAllSilently, so it is already cut to trimSize. Example:
            // with trimSize 50, a root of 60 items gives a transaction of 50.
            List tx = new List(name, origin != null ? origin : this);
            synchronized (this) {
                tx.addAllSilently(this);
            }
            synchronized (meta) {
                tx.meta.putAll(meta);
            }
            tx.dedupe = dedupe;
            tx.trimSize = trimSize;
            return tx;
        }

        public void commit() {
            commit(new Subscription.Action("commit"));
        }

        public void commit(Subscription.Action action) {
            if (origin != null) {
                // Items are replaced wholesale, so root changes made after transaction() are lost.
                // Meta is merged, so a key the transaction never had stays in the root.
                synchronized (origin) {
                    origin.clearSilently();
                    origin.addAllSilently(this);
                }
                synchronized (origin.meta) {
                    synchronized (meta) {
                        origin.meta.putAll(meta);
                    }
                }
            }
            keep(this);
            publish(action);
        }

        public int indexOfId(String id) {
            if (id == null) return -1;
            for (int i = 0; i < size(); i++) {
                if (id.equals(id(get(i)))) return i;
            }
            return -1;
        }

        public String idForPosition(int position) {
            return id(get(position));
        }

        public java.util.List<String> ids() {
            ArrayList<String> ids = new ArrayList<>();
            for (T t : this) ids.add(id(t));
            return ids;
        }

        public boolean removeById(String id) {
            int index = indexOfId(id);
            if (index < 0) return false;
            remove(index);
            return true;
        }

        public List filterSelf(Query<T> query) {
            for (int i = size() - 1; i >= 0; i--) {
                // Walks from the end so that a removal does not shift indices not yet visited.
                // super.remove sends no events, so no subscriber hears of these removals until a
                // commit or publish.
                if (!query.eval(get(i))) super.remove(i);
            }
            return this;
        }

        @Override
        public boolean add(T t) {
            // removeById goes through remove(int), so on a root list a duplicate sends a remove
            // event before the add event.
            if (dedupe) removeById(id(t));
            super.add(t);
            changed("add");
            return true;
        }

        @Override
        public void add(int index, T t) {
            if (dedupe) {
                int old = indexOfId(id(t));
                if (old >= 0) {
                    super.remove(old);
                    // The removal shifted later items one place left. Example: moving an item from
                    // 2 to index 5 inserts it at 4, just before the item that was at 5.
                    if (old < index) index--;
                }
            }
            super.add(index, t);
            changed("add");
        }

        @Override
        public boolean remove(Object o) {
            boolean removed = super.remove(o);
            if (removed) changed("remove");
            return removed;
        }

        @Override
        public T remove(int index) {
            T t = super.remove(index);
            changed("remove");
            return t;
        }

        private void changed(String what) {
            // Transactions stay silent until commit; a root list records its items in the id map
            // and publishes each change at once.
            if (origin == null) {
                keep(this);
                publish(new Subscription.Action(what));
            }
        }

        void setSilently(int index, T t) {
            super.set(index, t);
        }

        void removeSilently(int index) {
            super.remove(index);
        }

        void clearSilently() {
            super.clear();
        }

        void addAllSilently(Collection<? extends T> items) {
            super.addAll(items);
            // Keeps the head and drops the tail. Example: with trimSize 50 and 40 items, adding 30
            // more gives 70 items, and indices 50 to 69 are removed.
            if (trimSize > 0 && size() > trimSize) removeRange(trimSize, size());
        }

        /**
         * Replaces the items and meta with those saved in the list's file, if there is one.
         */
        @SuppressWarnings("unchecked")
        public void loadSync() {
            File f = file(name);
            // With no file the list is left as it is, but load still commits it and publishes
            // load.
            if (!f.exists()) return;
            ArrayList<T> items;
            HashMap<String, Object> savedMeta;
            try (Input input = new Input(new FileInputStream(f))) {
                Kryo kryo = kryo();
                items = kryo.readObject(input, ArrayList.class);
                savedMeta = kryo.readObject(input, HashMap.class);
            } catch (Exception e) {
                // An unreadable file is deleted, so later loads find no file and skip it.
                f.delete();
                return;
            }
            synchronized (this) {
                clearSilently();
                addAllSilently(items);
            }
            synchronized (meta) {
                // Saved meta is merged in, so keys that are not in the file keep their values.
                meta.putAll(savedMeta);
            }
            // Every item read from the file goes to the id map, including items that the trim cut
            // from the list.
            keep(items);
        }

        public void saveSync() {
            ArrayList<T> items;
            HashMap<String, Object> savedMeta;
            synchronized (this) {
                items = new ArrayList<>(this);
            }
            synchronized (meta) {
                savedMeta = new HashMap<>(meta);
            }
            File f = file(name);
            try (Output output = new Output(new FileOutputStream(f))) {
                Kryo kryo = kryo();
                kryo.writeObject(output, items);
                kryo.writeObject(output, savedMeta);
            } catch (Exception e) {
                // A failed write removes the partial file, so a later load finds no file rather
                // than a broken one.
                f.delete();
            }
        }

        /**
         * Loads in the background and commits on the main thread.
         */
        public void load() {
            // The snapshot is taken now, and its commit on the main thread replaces whatever the
            // root holds by then.
            final List tx = transaction();
            IO.execute(new Runnable() {
                @Override
                public void run() {
                    tx.loadSync();
                    UI.post(new Runnable() {
                        @Override
                        public void run() {
                            tx.commit(new Subscription.Action("load"));
                        }
                    });
                }
            });
        }

        public void save() {
            final List tx = transaction();
            IO.execute(new Runnable() {
                @Override
                public void run() {
                    tx.saveSync();
                }
            });
        }
    }
}
