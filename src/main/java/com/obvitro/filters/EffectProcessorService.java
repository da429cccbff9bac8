/*
 * Turns an intent into a finished image file on the service's worker thread: process packs the
 * input path, output path, shader and frame into extras, and onHandleIntent either copies or
 * renders, depending on the filter and frame. Both write to out plus ".part", and the file is
 * renamed to out only after the write returned, so a watcher of out never sees a half-written
 * image. Any exception is logged, and the rename to out is then skipped.
 */
package com.obvitro.filters;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;

import com.cybetor.obvitro.gl.GLSurfaceWrapper;
import com.cybetor.obvitro.gl.GlRenderer2;
import com.cybetor.obvitro.gl.Shader;
import com.cybetor.obvitro.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the filtered photo in the background: the original drawn through the chosen filter's
 * shader and frame, off screen (OpenGL ES 2 pbuffer), at most MAX_SIDE on its longer side. With
 * the identity filter and the blank frame the original is copied as it is. The upload waits for
 * the file to appear (DeferredFileWatcher).
 */
public class EffectProcessorService extends IntentService {

    /**
     * Longest side allowed for a rendered image; render doubles the decode sample size until the
     * image fits.
     */
    static final int MAX_SIDE = 2048;
    static final String KEY_IN = "EffectProcessorService.key.in";
    static final String KEY_OUT = "EffectProcessorService.key.out";
    static final String KEY_SHADER = "EffectProcessorService.key.shader";
    static final String KEY_FRAME = "EffectProcessorService.key.frame";
    public static final String BLANK_FRAME = "blankFrame_frame_preview";

    public EffectProcessorService() {
        super("EffectProcessorService");
    }

    public static void process(Context context, String in, String out, String shader, String frame) {
        context.startService(new Intent(context, EffectProcessorService.class)
                .putExtra(KEY_IN, in).putExtra(KEY_OUT, out).putExtra(KEY_SHADER, shader).putExtra(KEY_FRAME, frame));
    }

    /** The width and height of the image file, read without decoding its pixels ((0,0) when unreadable). */
    public static Point getBitmapSize(String filename) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        // BitmapFactory reports -1 for a size it cannot read, and that is clamped here to 0.
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    @Override protected void onHandleIntent(Intent intent) {
        String in = intent.getStringExtra(KEY_IN), out = intent.getStringExtra(KEY_OUT);
        String shader = intent.getStringExtra(KEY_SHADER), frame = intent.getStringExtra(KEY_FRAME);
        File tmp = new File(out + ".part");
        try {
            // The copy path keeps the original bytes, size and EXIF data; only a real filter or
            // frame goes through OpenGL.
            if (Shader.FILTER_NAME_IDENTITY.equals(shader) && (frame == null || BLANK_FRAME.equals(frame))) {
                copy(in, tmp);
            } else {
                render(in, tmp, shader, frame);
            }
            tmp.renameTo(new File(out));
        } catch (Exception e) {
            Log.e(EffectProcessorService.class, "processing " + in + " failed", e);
        }
    }

    private static void copy(String in, File out) throws Exception {
        try (InputStream i = new FileInputStream(in); OutputStream o = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = i.read(buffer)) > 0; ) o.write(buffer, 0, n);
        }
    }

    private void render(String in, File out, String shader, String frame) throws Exception {
        Point size = getBitmapSize(in);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize starts at 0 and is counted from 1. For a 5000x3000 photo, 5000 > 2048 gives
        // 2, then 2500 > 2048 gives 4, then 1250 fits, so it decodes at about 1250x750.
        while (Math.max(size.x, size.y) / Math.max(options.inSampleSize, 1) > MAX_SIDE) {
            options.inSampleSize = Math.max(options.inSampleSize, 1) * 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(in, options);
        GlRenderer2 renderer = new GlRenderer2(this, bitmap, shader);
        renderer.setFrameName(frame);
        // A file without an orientation tag counts as upright.
        int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, GlRenderer2.ORIENTATION_EXIF_UP);
        renderer.setExifOrientation(orientation, false);
        // Orientations from ORIENTATION_EXIF_LEFT_MIRRORED up are quarter turns, so the surface
        // takes the bitmap's height as its width and its width as its height.
        boolean turned = orientation >= GlRenderer2.ORIENTATION_EXIF_LEFT_MIRRORED;
        GLSurfaceWrapper surface = new GLSurfaceWrapper();
        surface.setSize(turned ? bitmap.getHeight() : bitmap.getWidth(), turned ? bitmap.getWidth() : bitmap.getHeight());
        surface.setRenderer(renderer);
        // Reads the drawn pixels into a Bitmap; the surface memory is released before the JPEG is
        // written at quality 95.
        Bitmap result = surface.getBitmap();
        surface.releaseSurfaceMemory();
        try (OutputStream o = new FileOutputStream(out)) {
            result.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
    }
}
