/*
 * Indexes image files with a single-threaded loop. measure commits path batches in Realm
 * transactions and fixes the running totals. beginScan loads the vision library and resets the
 * timing, scan processes files one at a time and publishes progress after each, and endScan
 * releases the library. Scan stops early when the indexer is disabled or paused, or when the
 * service reports it is down.
 */
package com.obvitro.indexer.tf;

import android.util.Log;

import com.obvitro.indexer.Roll;
import com.obvitro.indexer.bg.AbstractIndexer;
import com.obvitro.indexer.transaction.MeasureTransaction;
import com.obvitro.indexer.transaction.ScanTransaction;
import com.obvitro.indexer.utils.IndexProgress;
import com.obvitro.vision.Vision;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

public class SingleThreadIndexer extends AbstractIndexer {

    public static final String TAG = SingleThreadIndexer.class.getSimpleName();
    /**
     * Wall-clock start of the current scan and number of files handled since then; both are reset
     * in beginScan and used for the per-file average.
     */
    long start;
    AtomicInteger count = new AtomicInteger(0);

	@Override
	public boolean isAvailable() {
        return Vision.isSupported();
	}

    public static final int TARGET_INTERVAL = 100;
    public static final int INITIAL_INTERVAL = 15;

    @Override
    public void measure(List<String> filePaths, CopyOnWriteArraySet<String> measurePaths) throws Throwable {
        List<String> reuse = new ArrayList<>();
        // A batch flushes when reuse.size()+1 reaches the interval, so the first batch has 14
        // paths and later ones 99. Example: 200 paths give batches of 14, 99 and 87, the last
        // flushed because the list ended.
        for(int i=0, interval=INITIAL_INTERVAL; i<filePaths.size(); ) {
            reuse.add(filePaths.get(i));
            if( ++i >= filePaths.size() || (reuse.size() + 1) >= interval ) {
                if( interval == INITIAL_INTERVAL ) {
                    interval = TARGET_INTERVAL;
                }
                // The transaction gets a copy, so clearing reuse right after does not empty the
                // batch it works on.
                MeasureTransaction trans = new MeasureTransaction(new ArrayList<>(reuse), pattern, externalDir);
                reuse.clear();
                safeExecuteTransaction(realm, trans);
                measurePaths.addAll(trans.measuredPaths);
                totalScanned.addAndGet(trans.skipped.get());
                // Files skipped by the measure count as already scanned, and missing ones are
                // removed from the total the progress is measured against.
                totalImages.addAndGet(-trans.missing.get()); // fix total
            }
        }
    }

    @Override
    public void beginScan() throws Throwable {
        // Uses the credentials from IndexerTF.init, so init must have run first.
        Vision.load(IndexerTF.app, IndexerTF.creds.key(), IndexerTF.creds.secret());
        count.set(0);
        start = System.currentTimeMillis();
    }

	@Override
	public void scan(List<String> filePaths) throws Throwable {
        // Enabled and paused are checked before every file, so disabling or pausing stops the scan
        // after the current file.
        for(int i=0; i<filePaths.size() && Roll.isIndexerEnabled() && !Roll.isPaused(); i++) {
            String filePath = filePaths.get(i);
            ScanTransaction trans = new ScanTransaction(filePath, service);
            boolean executed = safeExecuteTransaction(realm, trans);

            if( trans.serviceDown ) {
                serviceDown = true;
                IndexProgress.setProgress("indexer", new IndexProgress(4)); // service down
                // Returning here leaves the remaining files of this batch unscanned.
                return;
            }

            if( executed && trans.isSuccessful() ) {
                totalScanned.incrementAndGet();
            } else {
                // A failed file shrinks the total instead of counting as scanned, so progress can
                // still reach completion.
                totalImages.decrementAndGet();
                Log.e(TAG, "failed scanning : "+filePath);
            }

            final long delta = System.currentTimeMillis() - start;
            // count is incremented before dividing, so the divisor is never zero. Example: 5000 ms
            // after 10 files gives an average of 500 ms, using integer division.
            final long avg = delta / count.incrementAndGet();
            IndexProgress.setProgress("indexer", new IndexProgress(totalScanned.get(), avg, totalImages.get(), 2));
        }
	}

    @Override
    public void endScan() throws Throwable {
        Vision.release();
    }

    /**
     * Errors are printed and swallowed; the answer is false when the transaction failed.
     */
    public static boolean safeExecuteTransaction(Realm realm, Realm.Transaction transaction) {
        try {
            realm.executeTransaction(transaction);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }
}
