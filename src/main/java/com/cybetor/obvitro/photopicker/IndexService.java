/*
 * Keeps a persisted list of recent photo metadata in step with the files on disk. onStartCommand
 * creates one HandlerThread per service lifetime and posts a Runner to it. The Runner loads the
 * list if it is empty, drops entries whose file is gone, prepends recent photos not yet listed,
 * committing and saving after each phase, and then stops the service if it is still the current
 * runner. A new start while a runner is running flags that runner to stop early and queues a fresh
 * one. Memory pressure and onDestroy also raise the stop flag.
 */
package com.cybetor.obvitro.photopicker;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.utils.Log;
import com.cybetor.obvitro.utils.FileUtils;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class IndexService extends Service {
    public static final String LIST_NAME = "photometadata";

    private static final int TRIM_SIZE = 100;

    /**
     * Returns the list named LIST_NAME with dedupe enabled and its trim size set to 100, the same
     * count used when fetching new photos.
     */
    public static Storage<Photo>.List getIndexedPhotos() {
        Storage<Photo>.List data = PhotoStorage.getInstance().obtainList(LIST_NAME);
        data.enableDedupe(true);
        data.setTrimSize(TRIM_SIZE);
        return data;
    }

    private Runner runner;
    private HandlerThread thread;
    private Handler handler;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (thread == null) {
            // this will create a separate worker thread to handle
            // all the processing sent to this service
            thread = new HandlerThread("IndexService", 1);
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        // A runner that exists but has not started yet absorbs the start, since it will do the
        // same work when it runs. isRunning is never cleared, so once a runner has begun, every
        // later start supersedes it.
        if (runner == null) {
            handler.post(runner = new Runner(this));
        } else if (runner.isRunning) {
            runner.stopASAP = true;
            handler.post(runner = new Runner(this));
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it, so indexing
        // resumes only on the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        stopSelf();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Any trim level stops the service; onDestroy then flags the current runner to stop.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(IndexService.class, "onDestroy");
        // quit discards queued messages, but a runner already executing continues until it next
        // checks stopASAP.
        thread.quit();
        thread = null;
        handler = null;
        if (runner != null) {
            runner.stopASAP = true;
        }
        runner = null;
    }

    /**
     * Holds the service weakly so a queued or running runner does not keep a destroyed service
     * alive. The flags are volatile because the main thread writes them while the worker thread
     * reads them.
     */
    private static class Runner implements Runnable {
        private final WeakReference<IndexService> weakService;
        private final Storage<Photo>.List photosList;
        private volatile boolean stopASAP = false;
        private volatile boolean isRunning = false;

        private Runner(IndexService service) {
            this.weakService = new WeakReference<>(service);
            photosList = getIndexedPhotos();
        }

        @Override
        public void run() {
            isRunning = true;
            execution();

            // stop the service without specifying a start ID so
            // the last service started instance
            // will call this method and kill the service
            IndexService service = weakService.get();
            if (service != null) {
                // A superseded runner must not stop the service while its replacement is queued,
                // so only the current runner, or any runner after onDestroy cleared the field,
                // calls stopSelf.
                if (service.runner == null || service.runner == this) { // we're good to stop self
                    service.stopSelf();
                }
            }
        }

        private void execution() {
            Log.d(IndexService.class, "Running photo index service");

            // load from disk if nothing is in memory
            if (photosList.size() == 0) {
                // Loads from disk only when nothing is in memory.
                photosList.loadSync();
            }

            // Fetch whatever is new
            if (!stopASAP) {

                // Cleanup deleted items
                Storage<Photo>.List transaction = photosList.transaction();
                // A null transaction skips both cleanup and indexing.
                if (transaction != null) {

                    int ri = 0;
                    try {
                        // Walks backwards so remove(i) never shifts an index not yet visited. If
                        // an exception interrupts the walk, removals made so far are still counted
                        // and committed.
                        for (int i = transaction.size() - 1; i >= 0; i--) {
                            Photo p = transaction.get(i);
                            // Entry ids are file paths, so an empty id or a path that no longer
                            // exists marks the entry as deleted.
                            if (TextUtils.isEmpty(p.id) || !new File(p.id).exists()) {
                                transaction.remove(i);
                                ri++;
                            }
                        }
                    } catch (Throwable t) {
                        // ignore
                    }

                    if (ri > 0) {
                        Log.d(IndexService.class, "Removed " + ri + " deleted photos");
                        transaction.commit();
                    }

                    // Returning here leaves the committed removals in memory without saving them
                    // to disk.
                    if (stopASAP) return;

                    if (ri > 0) {
                        photosList.saveSync();
                    }

                    // Add new
                    if (!stopASAP) {
                        int ai = 0;
                        // Fetches up to TRIM_SIZE recent photo paths.
                        List<String> picturesList = FileUtils.getLastPhotosExcludeObviTroFolder(TRIM_SIZE);
                        if (picturesList != null && picturesList.size() != 0) {
                            // Iterates from the end and inserts each new path at index 0, so new
                            // entries keep the fetched order at the front. For example, [a,b,c]
                            // becomes a,b,c followed by the old entries.
                            for (int i = picturesList.size() - 1; i >= 0; i--) {
                                // A stop inside the loop returns before commit, so the additions
                                // made so far are never committed.
                                if (stopASAP) return;
                                String p = picturesList.get(i);
                                // Checked against the transaction's ids, so paths already indexed
                                // or just added in this loop are skipped.
                                if (!transaction.ids().contains(p)) {
                                    transaction.add(0, getPhoto(p));
                                    ai++;
                                }
                            }
                        }

                        if (ai > 0) {
                            Log.d(IndexService.class, "Indexed " + ai + " new photos");
                            transaction.commit();
                            // double check condition
                            if (!stopASAP) {
                                photosList.saveSync();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a Photo keyed by its path. inJustDecodeBounds reads only the image header, so no
     * pixels are allocated. If decoding fails, the width and height come out as -1.
     */
    private static Photo getPhoto(String p) {
        Photo photo = new Photo();
        photo.id = p;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(p, options);

        photo.height = options.outHeight;
        photo.width = options.outWidth;

        try {
            ExifInterface exif = new ExifInterface(p);
            int or = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // For a 90 or 270 degree EXIF rotation with landscape raw dimensions, the dimensions
            // are swapped and the photo is blacklisted. For example, 4000x3000 becomes width 3000
            // and height 4000. Raw portrait dimensions are left unchanged.
            if (or == ExifInterface.ORIENTATION_ROTATE_90 || or == ExifInterface.ORIENTATION_ROTATE_270) {
                // rotated photo: swap the decoded dimensions
                if (photo.width > photo.height) {
                    long tempHeight = photo.height;
                    photo.height = photo.width;
                    photo.width = tempHeight;
                    photo.blacklisted = true;
                }
            }
        } catch (Throwable ioe) {
            Log.e(IndexService.class, "ExifInterface error: " + p, ioe);
        }
        return photo;
    }

    /**
     * Annotated for API 16, the level that added the MediaStore width and height columns. The DATA
     * column gives a file path, matching the path ids used above.
     */
    @TargetApi(16)
    private static Photo getPhoto(Cursor cursor) {
        Photo photo = new Photo();

        photo.id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        photo.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
        photo.width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
        cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
        return photo;
    }
}
