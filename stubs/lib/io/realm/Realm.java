// Stand-in for Realm (the mobile database; not served by any registry here): the members the
// suggested-photos indexer calls, doing the work on objects held in memory. Each committed
// transaction writes the whole store to one file (Java serialization) in the app's files dir, and
// the first instance after init() reads it back, so the data outlives the process.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final ReentrantLock writeLock = new ReentrantLock();
    private static File file;
    private static HashMap<String, ArrayList<RealmObject>> store;

    private boolean closed;

    private Realm() {
    }

    /** Must run once before getDefaultInstance; the store lives in context's files dir. */
    public static synchronized void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm");
        store = null;
    }

    public static synchronized Realm getDefaultInstance() {
        if (file == null) throw new IllegalStateException("Call Realm.init(Context) first");
        if (store == null) store = read();
        return new Realm();
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, ArrayList<RealmObject>> read() {
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                HashMap<String, ArrayList<RealmObject>> s = (HashMap<String, ArrayList<RealmObject>>) in.readObject();
                return s;
            } catch (Exception e) {
                android.util.Log.w("Realm", "store unreadable, starting empty", e);
            }
        }
        return new HashMap<>();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        synchronized (Realm.class) {
            List<E> objects = new ArrayList<>();
            ArrayList<RealmObject> all = store.get(clazz.getName());
            if (all != null) {
                for (RealmObject o : all) {
                    o.realm = this;
                    objects.add(clazz.cast(o));
                }
            }
            return new RealmQuery<>(this, clazz, objects);
        }
    }

    public void beginTransaction() {
        checkOpen();
        writeLock.lock();
    }

    public void commitTransaction() {
        try {
            synchronized (Realm.class) {
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                    out.writeObject(store);
                } catch (IOException e) {
                    android.util.Log.w("Realm", "store not written", e);
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    /** Changes made to objects are not rolled back here: the transaction only ends. */
    public void cancelTransaction() {
        writeLock.unlock();
    }

    public boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /** Adds the object to the store (within a transaction) and returns it, now managed. */
    public <E extends RealmObject> E copyToRealm(E object) {
        if (!isInTransaction()) throw new IllegalStateException("copyToRealm needs a transaction");
        synchronized (Realm.class) {
            ArrayList<RealmObject> all = store.get(object.getClass().getName());
            if (all == null) store.put(object.getClass().getName(), all = new ArrayList<>());
            if (!all.contains(object)) all.add(object);
            object.realm = this;
            return object;
        }
    }

    boolean contains(RealmObject object) {
        synchronized (Realm.class) {
            ArrayList<RealmObject> all = store.get(object.getClass().getName());
            return all != null && all.contains(object);
        }
    }

    void remove(RealmObject object) {
        if (!isInTransaction()) throw new IllegalStateException("deleting needs a transaction");
        synchronized (Realm.class) {
            ArrayList<RealmObject> all = store.get(object.getClass().getName());
            if (all != null) all.remove(object);
        }
    }

    /** Writes the committed store to destination. */
    public void writeCopyTo(File destination) throws IOException {
        checkOpen();
        synchronized (Realm.class) {
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(destination))) {
                out.writeObject(store);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
    }
}
