// Stand-in for the native TensorFlow classifier behind Vision (its library and model files can't
// be had here). It needs no native library, so it counts as loaded. An aesthetics model (one
// class) answers one score from the picture itself: the mean of its colour saturation and of its
// brightness contrast, each 0..1. A concepts model answers no concepts: there is no vocabulary.
package com.obvitro.vision;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class TensorflowClassifier {

    public static final boolean LOADED = true;

    /** Number of classes of the model loaded in each interpreter mode. */
    private final SparseIntArray classes = new SparseIntArray();

    public void initializeTensorflow(AssetManager assets, String modelFile, String labelFile,
                                     int numClasses, int inputSize, int imageMean, float imageScale,
                                     int mode, String key, String secret) {
        classes.put(mode, numClasses);
    }

    public void terminateTensorflow() {
        classes.clear();
    }

    public List<Recognition> recognizeImage(Bitmap bitmap, int mode) {
        if (classes.indexOfKey(mode) < 0) throw new IllegalStateException("no model in mode " + mode);
        List<Recognition> results = new ArrayList<>();
        if (classes.get(mode) != 1) return results;

        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[] hsv = new float[3];
        double saturation = 0, sum = 0, sumSq = 0;
        for (int p : pixels) {
            Color.colorToHSV(p, hsv);
            saturation += hsv[1];
            sum += hsv[2];
            sumSq += hsv[2] * hsv[2];
        }
        int n = pixels.length;
        double mean = sum / n;
        double contrast = Math.min(1, 2 * Math.sqrt(Math.max(0, sumSq / n - mean * mean)));
        results.add(new Recognition("0", "aesthetics", (float) ((saturation / n + contrast) / 2)));
        return results;
    }
}
