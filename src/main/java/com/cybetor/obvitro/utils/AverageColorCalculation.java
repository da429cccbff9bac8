/*
 * Derives one color from an image URL and keeps it saved in shared preferences under a given key,
 * for example the dark-muted or most-populated swatch with optional brightness changes.
 * setColorUrl hands the URL to a handler on a background looper, which loads the bitmap with
 * Picasso, builds a Palette and calls setColor. setColor stores, saves and broadcasts only changed
 * colors to weakly held listeners. Until a color is computed, the saved value or a type-specific
 * fallback resource is used.
 */
package com.cybetor.obvitro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.graphics.Palette;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.squareup.picasso.Picasso;

import java.util.WeakHashMap;

public class AverageColorCalculation {

    public final static int TYPE_DARK_MUTED = 1;
    public final static int TYPE_AVERAGE_COLOR = 2;

    public final static int LUMINESCENCE_MODE_NO_CHANGE = 1;
    public final static int LUMINESCENCE_MODE_VALUE = 2;
    public final static int LUMINESCENCE_MODE_MULTIPLY = 3;

    private static final String PREF = "AverageColorCalculation.pref";
    /**
     * Both fallbacks are read from resources once, when the class loads, through the App instance.
     */
    private static final int AVERAGE_COLOR_FALLBACK = App.the().getResources().getColor(R.color.app_background);
    private static final int DARK_MUTED_FALLBACK = App.the().getResources().getColor(R.color.dark_muted_color_fallback);

    private final String key;
    private final int type, luminescence_type;
    private final float luminescence;

    private int currentColor;
    private BackgroundProcessing backgroundProcessing;

    /**
     * Weak keys mean a listener is dropped once nothing else refers to it, so callers need not
     * remove it; the Boolean value is unused.
     */
    private WeakHashMap<NewColorListener, Boolean> listeners;

    public interface NewColorListener {
        void onNewColor(int color);
    }

    // notifies all listeners of the current color
    private UiRunnable uiRunnable = new UiRunnable(new Runnable() {
        @Override
        public void run() {
            // Every listener gets the same currentColor value; null keys are skipped.
            for (NewColorListener l : listeners.keySet()) {
                if (l != null) {
                    l.onNewColor(currentColor);
                }
            }
        }
    });

    public AverageColorCalculation(String key, int type, int luminescence_type, float luminescence) {
        this.key = key;
        this.type = type;
        this.luminescence_type = luminescence_type;
        this.luminescence = luminescence;
        // All downloading and palette work runs on this looper, off the caller's thread.
        backgroundProcessing = new BackgroundProcessing(App.getBackgroundLooper("AverageColorCalculation"));
        listeners = new WeakHashMap<>();
        // A key with no saved value starts at the fallback, so isCurrentColorCalculated is false
        // at first.
        currentColor = getSavedColor();
    }

    public void setColorUrl(String url) {
        backgroundProcessing.processUrl(url);
    }

    public void resetColor() {
        setColor(type == TYPE_AVERAGE_COLOR ? AVERAGE_COLOR_FALLBACK : DARK_MUTED_FALLBACK);
    }

    public int getCurrentColor() {
        return currentColor;
    }

    public boolean isCurrentColorCalculated() {
        // A computed color that happens to equal the fallback also reads as not calculated.
        return currentColor != (type == TYPE_AVERAGE_COLOR ? AVERAGE_COLOR_FALLBACK : DARK_MUTED_FALLBACK);
    }

    public void addListener(NewColorListener listener) {
        listeners.put(listener, Boolean.TRUE);
    }

    /********************************************************************/

    /**
     * Save and post it
     */
    private void setColor(int newColor) {
        // An unchanged color is neither saved again nor sent to listeners.
        if (newColor != currentColor) {
            currentColor = newColor;

            // don't forget to save the value
            saveColor(newColor);
            uiRunnable.run();
        }
    }

    /********************************************************************/

    private void saveColor(int color) {
        // commit() writes synchronously, so the value is stored before listeners are told.
        App.the().getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .edit().putInt(key, color).commit();
    }

    private int getSavedColor() {
        return App.the().getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getInt(key, type == TYPE_AVERAGE_COLOR ? AVERAGE_COLOR_FALLBACK : DARK_MUTED_FALLBACK);
    }

    private class BackgroundProcessing extends Handler {

        void processUrl(String url) {
            // Local file URLs are skipped without a message, so such images never change the
            // color.
            if (!url.startsWith("file:/")) {
                Message msg = new Message();
                msg.obj = url;
                sendMessage(msg);
            }
        }

        public BackgroundProcessing(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = (String) msg.obj;
            try {
                // Picasso's get() blocks until the image loads, which this background handler
                // thread allows.
                Bitmap bitmap = Picasso.with(App.the()).load(url).tag(App.PICASSO_TAG).get();
                if (bitmap != null) {
                    calculate(bitmap);
                }
            } catch (Throwable t) {
                // loading or palette generation failures are ignored
            }
        }

        private void calculate(Bitmap bitmap) {
            long startTime = System.currentTimeMillis();
            Palette p = Palette.generate(bitmap);
            Palette.Swatch swatch;
            switch (type) {
                case TYPE_DARK_MUTED:
                    swatch = p.getDarkMutedSwatch();
                    break;
                case TYPE_AVERAGE_COLOR:
                // Any unknown type is treated as the average-color type.
                default:
                    // find the most dominant color
                    if (p.getSwatches().size() > 0) {
                        swatch = p.getSwatches().get(0);
                        for (Palette.Swatch s : p.getSwatches()) {
                            // Strictly greater, so when populations tie the earlier swatch in the
                            // list wins.
                            if (s.getPopulation() > swatch.getPopulation()) {
                                swatch = s;
                            }
                        }
                    } else {
                        // With no swatches the vibrant swatch is tried; if it is null too, the
                        // color is reset below.
                        swatch = p.getVibrantSwatch();
                    }
            }
            if (swatch != null) {
                int color;
                switch (luminescence_type) {
                    case LUMINESCENCE_MODE_VALUE: {
                        float[] hsv = new float[3];
                        Color.colorToHSV(swatch.getRgb(), hsv);
                        // Brightness is replaced outright, for example V 0.9 with luminescence 0.3
                        // becomes 0.3 while hue and saturation stay.
                        hsv[2] = luminescence;
                        color = Color.HSVToColor(hsv);
                        break;
                    }
                    case LUMINESCENCE_MODE_MULTIPLY: {
                        float[] hsv = new float[3];
                        Color.colorToHSV(swatch.getRgb(), hsv);
                        // Brightness is scaled, for example V 0.8 with luminescence 0.5 becomes
                        // 0.4.
                        hsv[2] = hsv[2] * luminescence;
                        color = Color.HSVToColor(hsv);
                        break;
                    }
                    // Any unknown mode keeps the swatch color as is.
                    default:
                    case LUMINESCENCE_MODE_NO_CHANGE:
                        color = swatch.getRgb();
                        break;
                }

                AverageColorCalculation.this.setColor(color);

                Log.d(AverageColorCalculation.class, "Color palette calculated in "
                        + Float.toString((float) (System.currentTimeMillis() - startTime) / 1000f) + " seconds.");
            } else {
                Log.w(AverageColorCalculation.class, "Failed to calculate color palette.");
                // Falls back to the type's default, which is saved and sent to listeners if it
                // differs from the current color.
                AverageColorCalculation.this.resetColor();
            }
        }
    }
}
