/*
 * Picks unused JPEG file names for new photos and lists recent gallery photos from the MediaStore.
 * Both name pickers loop, re-reading the clock and adding a counter suffix until the candidate
 * does not exist. They then create the parent directories but not the file. Internal photos go
 * under the app files dir when more than 1 GiB is free there, else under the app's Android/data
 * folder on external storage. The photo scan checks against the same ObviTro folder constant the
 * public picker writes to, so photos saved there are left out.
 */
package com.cybetor.obvitro.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cybetor.obvitro.App;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    /**
     * Resolved once at class load from the external storage root; the public name picker and the
     * scan's exclusion check both use this same File.
     */
    private static final File OBVITRO_FOLDER = new File(Environment.getExternalStorageDirectory(), "/ObviTro/");
    private static final String JPG = ".jpg";
    private static final String FILTER = "eyeemfiltered";
    private static final String NO_FILTER = "obvitro";
    private static final String FOLDER = "/ObviTro/";

    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = K * M;

    public static File getNewPhotoPublicFolder(boolean isPhotoFiltered) {
        File file = null;
        String filtered = isPhotoFiltered ? FILTER : NO_FILTER;
        int counter = 0;
        // The first pass uses a bare timestamp; each later pass re-reads the clock and appends the
        // counter, e.g. if obvitro12345.jpg exists the next try is obvitro12346_1.jpg, or
        // obvitro12345_1.jpg if the clock has not moved.
        while ((file == null) || (file.exists())) {
            if (counter == 0) {
                file = new File(getObviTroFolder(), filtered + Long.toString(System.currentTimeMillis()) + JPG);
            } else {
                file = new File(getObviTroFolder(), filtered + Long.toString(System.currentTimeMillis()) + "_" + Integer.toString(counter)
                        + JPG);
            }
            counter++;
        }
        // Only the directories are created here; the returned file itself does not exist yet.
        file.getParentFile().mkdirs();
        return file;
    }

    public static File getNewPhotoInternalFolder(Context context) {
        File file = null;
        int counter = 0;
        while ((file == null) || (file.exists())) {
            if (counter == 0) {
                // Same naming loop as the public picker, with a temp prefix inside a photo
                // subfolder of whichever base directory getBaseInternalDir picks on that pass.
                file = new File(getBaseInternalDir(context), "/photo/temp" + Long.toString(System.currentTimeMillis()) + JPG);
            } else {
                file = new File(getBaseInternalDir(context), "/photo/temp" + Long.toString(System.currentTimeMillis()) + "_" + Integer.toString(counter)
                        + JPG);
            }
            counter++;
        }
        file.getParentFile().mkdirs();
        return file;
    }

    private static File getBaseInternalDir(Context context) {
        /*
        use "/data" (Context.getFilesDir()) only if it has more than 1GB free,
        otherwise fall back to the app folder on external storage
        */
        StatFs stat = new StatFs(context.getFilesDir().getAbsolutePath());
        // G is 1024^3 = 1073741824 bytes. Internal storage is chosen only when strictly more
        // than that is free.
        if (getFreeBytes(stat) > G) {
            return context.getFilesDir();
        } else {
            // The fallback path is built by hand as Android/data/<package name> under the external
            // storage root.
            return new File(Environment.getExternalStorageDirectory(), "/Android/data/" + context.getPackageName());
        }
    }

    private static Long getFreeBytes(StatFs stat) {
        // JELLY_BEAN_MR2 is API 18, the first level with StatFs.getAvailableBytes; older releases
        // use the deprecated per-block getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return getFreeBytes_API18(stat);
        } else {
            return getFreeBytes_Compat(stat);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static Long getFreeBytes_API18(StatFs stat) {
        return stat.getAvailableBytes();
    }

    @SuppressWarnings("deprecation")
    private static Long getFreeBytes_Compat(StatFs stat) {
        // Both ints are widened before multiplying, so 4096-byte blocks times 600000 free blocks
        // gives 2457600000 instead of overflowing int.
        return ((long) stat.getBlockSize() * (long) stat.getFreeBlocks());
    }

    /**
     * Returns up to count paths, newest DATE_TAKEN first. It skips missing files, anything under
     * the ObviTro folder, files directly in the storage root, and .png files. Any exception returns
     * whatever was collected so far.
     */
    public static List<String> getLastPhotosExcludeObviTroFolder(int count) {
        List<String> photos = new ArrayList<String>();
        Log.i(FileUtils.class, "scanPhotos");
        ContentResolver resolver = App.the().getContentResolver();
        String columns[] = new String[]{MediaStore.Images.ImageColumns.DATA};

        Cursor cursor = null;
        try {
            // DATE_TAKEN must be non-null, positive and earlier than now, which drops undated rows
            // and future timestamps; rows come newest first.
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " NOT NULL AND " +
                            MediaStore.Images.ImageColumns.DATE_TAKEN + " > 0  AND " +
                            MediaStore.Images.ImageColumns.DATE_TAKEN + " < ? ",
                    new String[]{String.valueOf(System.currentTimeMillis())}, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

            if (cursor != null) {
                String defaultCamera = null;
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                if (externalStorageDirectory != null) {
                    defaultCamera = externalStorageDirectory.getPath();
                }
                // If the storage root is unavailable, no rows are read and the list stays empty.
                if (cursor.moveToFirst() && defaultCamera != null) {
                    do {
                        final int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        final String photoPath = cursor.getString(dataColumn);
                        // A file counts as in the storage root when its existing parent path
                        // equals the root path, so with root R the file R/a.jpg is skipped but
                        // R/DCIM/a.jpg is kept. The .png test ignores case via Locale.US.
                        if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists() && !isParent(photoPath, getObviTroFolder()) && !defaultCamera.equals(dirPath(photoPath)) && !photoPath.toLowerCase(Locale.US).endsWith(".png")) {
                            photos.add(photoPath);
                        }
                    } while (cursor.moveToNext() && photos.size() < count);
                }
            }
        } catch (Exception _e) {
        } finally {
            try {
                // The cursor stays null when the query throws or returns null; the Throwable catch
                // absorbs the failed close in that case.
                cursor.close();
            } catch (Throwable _t) {
            }
        }
        return photos;
    }

    /**
     * Walks every ancestor of filePath up to the filesystem root, comparing with File.equals,
     * which compares abstract paths without resolving links.
     */
    private static boolean isParent(final String filePath, final File parent) {

        File tempFile = new File(filePath).getParentFile();
        while (tempFile != null) {
            if (parent.equals(tempFile))
                return true;
            tempFile = tempFile.getParentFile();
        }
        return false;
    }

    public static File getObviTroFolder() {
        return OBVITRO_FOLDER;
    }

    /**
     * Returns the parent path only for a file that exists, and an empty string otherwise or on any
     * error, so a missing file is not treated as sitting in the root.
     */
    private static String dirPath(final String filePath) {
        String dir = "";
        try {
            final File tempFile = new File(filePath);
            dir = tempFile.exists() ? tempFile.getParent() : "";
        } catch (Throwable _t) {
        }
        return dir;
    }
}
