/*
 * Draws a header background in three layers: a black placeholder, an optional background that is
 * either a solid color or a bitmap loaded by Picasso, and a gradient on top. Image loading needs a
 * size, so setImageUrl holds the URL until setBounds reports non-zero bounds. It then loads a
 * bitmap resized and center-cropped to those bounds, with this drawable as the Picasso target.
 * Color requests go through a static cache of AverageColorCalculation objects shared by all
 * instances, which call back onNewColor.
 */
package com.cybetor.obvitro.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.AverageColorCalculation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Header Image for List with Top Image 
 */
public class HeaderBackgroundDrawable extends Drawable implements AverageColorCalculation.NewColorListener, Target {

	/**
	 * Holds at most five calculations keyed by prefix plus URL, so headers showing the same image
	 * reuse one calculation and its result.
	 */
	private static final LruCache<String, AverageColorCalculation> avgColor = new LruCache<String, AverageColorCalculation>(5);

	private Drawable background;
	private Drawable gradient;
	private Drawable placeholder;

	/**
	 * URL waiting for non-zero bounds; setBounds passes it back into setImageUrl, which clears it
	 * once the load is issued.
	 */
	DeferredUrl deferredUrl;
	private final Context context;

	private int alpha = 255;
	
	public interface DeferredUrl {
		public String url(int width, int height); 
	}

	public HeaderBackgroundDrawable(final Context context) {
		this.context = context;
		gradient = context.getResources().getDrawable(R.drawable.xml_gradient_top_dark);
		placeholder = new ColorDrawable(context.getResources().getColor(R.color.black));
	}

	public void setImageUrl(final DeferredUrl deferredUrl) {
		if (deferredUrl != null) {
			final int width = getBounds().width();
			final int height = getBounds().height();
			if (width > 0 && height > 0) {
				Picasso.with(context).load(deferredUrl.url(width, height)).tag(App.PICASSO_TAG)
						.config(App.BITMAP_CONFIG).resize(width, height).centerCrop().into(this);
				this.deferredUrl = null;
			} else {
				this.deferredUrl = deferredUrl;
			}
		}
	}


	public void setAverageImageColor(final String url) {
		internalSetImageColor(url, "average_color_", 2);
	}
	public void setImageDarkMutedColor(final String url) {
		internalSetImageColor(url, "dark_muted", 1);
	}

	public void resetColor() {
		background = null;
		invalidateSelf();
	}

	private void internalSetImageColor(final String url, final String cache_key_prefix, final int type) {
		final String cache_key = cache_key_prefix + url;
		AverageColorCalculation avg = avgColor.get(cache_key);
		if (avg == null) {
			avg = new AverageColorCalculation(url, type, 1, 0f);
			avgColor.put(cache_key, avg);
		}
		// Registers for later results, applies whatever color the calculation holds now, and
		// starts the calculation only if no color has been calculated yet.
		avg.addListener(this);
		onNewColor(avg.getCurrentColor());
		if (!avg.isCurrentColorCalculated()) {
			avg.setColorUrl(url);
		}
	}

	@Override
	public void onNewColor(int newColor) {
		// An existing color layer is recolored in place; a bitmap layer or a missing one is
		// replaced, so a color that arrives after a bitmap replaces the bitmap.
		if (background instanceof ColorDrawable) {
			((ColorDrawable) background).setColor(newColor);
		} else {
			background = new ColorDrawable(newColor);
		}

		background.setBounds(0, 0, getBounds().width(), getBounds().height());
		background.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
		background = new BitmapDrawable(context.getResources(), bitmap);
		background.setBounds(0, 0, getBounds().width(), getBounds().height());
		background.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void onBitmapFailed(Drawable errorDrawable) {
	}

	@Override
	public void onPrepareLoad(Drawable placeHolderDrawable) {
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		gradient.setBounds(left, top, right, bottom);
		placeholder.setBounds(left, top, right, bottom);
		if (background != null) {
			background.setBounds(left, top, right, bottom);
		}
		setImageUrl(deferredUrl);
		invalidateSelf();
	}

	public int getWidth() {
		return getBounds().width();
	}

	public int getHeight() {
		return getBounds().height();
	}

	@Override
	public int getIntrinsicHeight() {
		return getBounds().height();
	}

	@Override
	public int getIntrinsicWidth() {
		return getBounds().width();
	}

	@Override
	protected boolean onLevelChange(int level) {
		invalidateSelf();
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		if (background != null) {
			// The background and its placeholder are shifted down by 0.75 times the level, so
			// level 400 moves them 300 pixels; onLevelChange invalidates so each level change
			// redraws.
			canvas.save();
			// TODO: don't like that...
			canvas.translate(0f, 0.75f * getLevel());
			// At partial alpha the black placeholder goes under the background, so black shows
			// through rather than whatever lies behind the drawable.
			if (alpha < 255 && alpha > 0) {
				placeholder.draw(canvas);
			}
			background.draw(canvas);
			canvas.restore();
		} else {
			placeholder.draw(canvas);
		}
		// The gradient is drawn last in every case and is not shifted.
		gradient.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
		if (background != null) {
			background.setAlpha(alpha);
		}
		// Above 20 the placeholder stays opaque; at 20 or below its alpha is scaled by 12.75, so
		// 20 gives 255, 10 gives 127 and 0 hides it.
		if (alpha > 20) {
			placeholder.setAlpha(255);
		} else {
			placeholder.setAlpha((int) (alpha*12.75f));
		}

		if (this.alpha != alpha) {
			invalidateSelf();
		}
		// The stored alpha is also applied to backgrounds created later in onNewColor and
		// onBitmapLoaded.
		this.alpha = alpha;
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {

	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

}
