/*
 * Concrete scan that decodes the file through IndexerTF to a 224 by 224 bitmap and takes
 * dominant-swatch colors from the Android Palette library. It then asks Vision for an aesthetic
 * score and labeled concepts. Each hook returns null on failure, which the base class maps to a
 * faulty image or a service outage.
 */
package com.obvitro.indexer.transaction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.graphics.Palette;
import android.util.Log;

import com.obvitro.indexer.tf.IndexerTF;
import com.obvitro.vision.Recognition;
import com.obvitro.vision.Vision;
import com.obvitro.vision.VisionException;

import java.util.ArrayList;
import java.util.List;

public class ScanTransaction extends AbstractScanTransaction {

    public ScanTransaction(String filePath, Context context) {
        super(filePath, context);
    }

    @Override
    protected Bitmap getBitmap(String filePath) {
        try {
            Bitmap bitmap = IndexerTF.decode(filePath);
            // Bitmaps of any other size are passed through Vision.normalizeBitmap; any failure
            // while decoding returns null instead of throwing.
            if(bitmap.getWidth() != 224 || bitmap.getHeight() != 224) {
                bitmap = Vision.normalizeBitmap(bitmap);
                Log.w("indexer", "picasso resize failed, force normalize...");
            }
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    protected RPalette processPalette(Bitmap bitmap) {
        final long start = System.nanoTime();
        Palette p;
        try {
            p = Palette.from(bitmap).generate();
        } catch (Throwable e) {
            return null;
        }

        RPalette palette = new RPalette();
        // The timing is taken right after generation, so it excludes reading the swatch.
        palette.time = System.nanoTime() - start;

        // Without a dominant swatch, the colors fall back to a white background with black title
        // and body text.
        if(p != null && p.getDominantSwatch() != null) {
            palette.colorBg = p.getDominantSwatch().getRgb();
            palette.colorTitle = p.getDominantSwatch().getTitleTextColor();
            palette.colorText = p.getDominantSwatch().getBodyTextColor();
        } else {
            palette.colorBg = Color.WHITE;
            palette.colorTitle = Color.BLACK;
            palette.colorText = Color.BLACK;
        }
        return palette;
    }

    @Override
    protected RVision processVision(Bitmap bitmap) {
        RVision vision = new RVision();
        final long start = System.nanoTime();

        try {
            // Any throwable from the score call returns null. Only VisionException is caught for
            // concepts; other exceptions there reach compute's catch-all, which also leaves vison
            // null.
            vision.aestheticsScore = Vision.getAestheticScore(bitmap);
        } catch (Throwable e) {
            Log.w("indexer", "process Vision failed obtaining aesthetic score", e);
            return null;
        }

        List<Recognition> trackables;
        try {
            trackables = Vision.getConcepts(bitmap);
        } catch (VisionException e) {
            Log.w("indexer", "process Vision failed obtaining concepts", e);
            return null;
        }

        if(trackables == null) return null;
        // Vision time covers both the score and concept calls, but not the conversion below.
        vision.time = System.nanoTime() - start;

        List<RConcept> concepts = new ArrayList<RConcept>();
        // Copies each Recognition's title and confidence into plain RConcept holders, so no
        // library objects reach _execute.
        for(Recognition trackable : trackables) {
            RConcept trackableSerialized = new RConcept();
            trackableSerialized.text = trackable.getTitle();
            trackableSerialized.confidence = trackable.getConfidence();
            concepts.add(trackableSerialized);
        }
        vision.concepts = concepts;

        return vision;
    }

    @Override
    public boolean isVanilla() {
        // In vanilla mode, _execute keeps only concepts whose confidence is above the default
        // threshold.
        return IndexerTF.IS_VANILLA;
    }
}
