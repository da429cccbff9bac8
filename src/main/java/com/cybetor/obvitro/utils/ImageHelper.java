/*
 * Crops a bitmap to its centre square, scales that to size, and paints it through a shader into a
 * new ARGB bitmap as a rounded rectangle, so the corners stay transparent.
 */
package com.cybetor.obvitro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class ImageHelper {

    /** The centre square of the bitmap, size px wide, with corners rounded by radius px. */
    public static Bitmap getRoundedCornerBitmapSq(Bitmap bitmap, int radius, int size) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // For 400x300, side is 300 and the crop starts at x 50, y 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, size, size, true);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader supplies the pixels and the round rect's outline clips them.
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
        return out;
    }
}
