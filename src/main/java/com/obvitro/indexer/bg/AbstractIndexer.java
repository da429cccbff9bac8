/*
 * Drives one indexing pass, with subclasses supplying how photos are measured and scanned. run
 * opens a Realm instance, lets measure fill a set of paths still to scan, brackets scan between
 * beginScan and endScan, then publishes a completed or paused state. The counters, context and
 * realm are fields that subclasses use during the pass.
 */
package com.obvitro.indexer.bg;

import android.content.Context;
import android.os.Environment;

import com.obvitro.indexer.Roll;
import com.obvitro.indexer.utils.IndexProgress;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * One pass over the device's photos: measure them all, then scan those not indexed yet. Progress
 * goes out under "indexer" (IndexProgress).
 */
public abstract class AbstractIndexer {

    /** The photos it takes, by path below externalDir. */
    protected Pattern pattern = Pattern.compile("(?i).+\\.(jpe?g|png|webp)");
    protected File externalDir = Environment.getExternalStorageDirectory();
    protected Context service;
    protected Realm realm;

    protected final AtomicInteger totalScanned = new AtomicInteger();
    protected final AtomicInteger totalImages = new AtomicInteger();
    /**
     * Reset at the start of each run; when true at the end, run returns the last published
     * progress as it stands instead of writing its own final state.
     */
    protected boolean serviceDown;

    public abstract boolean isAvailable();

    public abstract void measure(List<String> filePaths, CopyOnWriteArraySet<String> measurePaths) throws Throwable;

    public abstract void beginScan() throws Throwable;

    public abstract void scan(List<String> filePaths) throws Throwable;

    public abstract void endScan() throws Throwable;

    /** Indexes the photos; returns the last progress: completed, paused or service down. */
    public IndexProgress run(Context service, List<String> filePaths) throws Throwable {
        this.service = service;
        // Closed in the finally block, so the instance never outlives the pass, even when a step
        // throws.
        realm = Roll.get();
        try {
            serviceDown = false;
            totalScanned.set(0);
            totalImages.set(filePaths.size());
            IndexProgress.setProgress("indexer", new IndexProgress(IndexProgress.WARMING_UP));

            // A thread-safe set, so a subclass may fill it from other threads; a path added twice
            // is kept once.
            CopyOnWriteArraySet<String> toScan = new CopyOnWriteArraySet<>();
            measure(filePaths, toScan);
            IndexProgress.setProgress("indexer", new IndexProgress(totalScanned.get(), 0, totalImages.get(), IndexProgress.MEASURING));

            // No scan when nothing is left or a pause came during measuring; endScan sits in
            // finally so it runs even when scan throws.
            if (!toScan.isEmpty() && !Roll.isPaused()) {
                beginScan();
                try {
                    scan(new ArrayList<>(toScan));
                } finally {
                    endScan();
                }
            }
            IndexProgress last = (IndexProgress) IndexProgress.getProgress("indexer");
            if (!serviceDown) {
                // For example, a pause during the scan leaves totalScanned below totalImages and
                // gives the state PAUSED.
                int state = Roll.isPaused() ? IndexProgress.PAUSED : IndexProgress.COMPLETED;
                last = new IndexProgress(totalScanned.get(), 0, totalImages.get(), state);
                IndexProgress.setProgress("indexer", last);
            }
            return last;
        } finally {
            realm.close();
        }
    }
}
