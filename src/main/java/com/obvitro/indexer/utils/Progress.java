package com.obvitro.indexer.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The progress of a long job, published under a key ("indexer") to its observers, on the job's
 * thread. An observer may unobserve from within onProgress.
 */
public class Progress {

    public interface Progressable {
        void onProgress(Progress progress);
    }

    private static final Map<String, Progress> latest = new ConcurrentHashMap<>();
    private static final Map<String, CopyOnWriteArrayList<Progressable>> observers = new ConcurrentHashMap<>();

    public final int state;

    public Progress(int state) {
        this.state = state;
    }

    public static void setProgress(String key, Progress progress) {
        latest.put(key, progress);
        for (Progressable p : list(key)) p.onProgress(progress);
    }

    /** The last progress published under key, or null. */
    public static Progress getProgress(String key) {
        return latest.get(key);
    }

    public static void observe(String key, Progressable progressable) {
        list(key).addIfAbsent(progressable);
    }

    public static void unobserve(String key, Progressable progressable) {
        list(key).remove(progressable);
    }

    private static synchronized CopyOnWriteArrayList<Progressable> list(String key) {
        CopyOnWriteArrayList<Progressable> l = observers.get(key);
        if (l == null) {
            observers.put(key, l = new CopyOnWriteArrayList<>());
        }
        return l;
    }
}
