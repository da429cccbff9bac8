package com.cybetor.obvitro.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A photo that Picasso loads twice: a small image that shows at once, then the large one, which
 * takes its place. Its intrinsic size is the photo's own, so a view can fit it before either
 * image has come.
 */
public class PicassoLoHiResDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final int width, height;
    private Bitmap lo, hi;

    // Picasso holds targets weakly; the drawable keeps them while it loads
    private final Target loTarget = new Loaded(false), hiTarget = new Loaded(true);

    public PicassoLoHiResDrawable(Context context, int width, int height, String loUrl, String hiUrl) {
        this.width = width;
        this.height = height;
        Picasso.with(context).load(loUrl).into(loTarget);
        Picasso.with(context).load(hiUrl).into(hiTarget);
    }

    /** the best image that has come, stretched over dest */
    public void drawBestFit(Canvas canvas, Rect dest) {
        Bitmap bitmap = hi != null ? hi : lo;
        if (bitmap != null) canvas.drawBitmap(bitmap, null, dest, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        drawBestFit(canvas, getBounds());
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private class Loaded implements Target {
        private final boolean isHi;

        Loaded(boolean isHi) {
            this.isHi = isHi;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (isHi) hi = bitmap;
            else lo = bitmap;
            invalidateSelf();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }
}
