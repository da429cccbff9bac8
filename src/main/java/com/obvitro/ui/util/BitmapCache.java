package com.obvitro.ui.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.obvitro.sdk.Photo;

/**
 * Bitmaps of photos already shown, by photo id, for a screen that shows the same photo next (its
 * placeholder and shared-element transition name).
 */
public class BitmapCache {

    private static BitmapCache photos;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized BitmapCache ofPhotos() {
        if (photos == null) photos = new BitmapCache();
        return photos;
    }

    public String id(Photo photo) {
        return "photo_" + (photo == null ? null : photo.id);
    }

    public Bitmap get(Photo photo) {
        return photo == null ? null : cache.get(id(photo));
    }
}
