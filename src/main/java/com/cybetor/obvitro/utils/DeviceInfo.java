package com.cybetor.obvitro.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;

import java.lang.reflect.Field;

public class DeviceInfo {

    boolean is7inch;
    boolean is10inch;
    boolean isPortrait;

    public DeviceInfo(Resources res) {
        is7inch = res.getBoolean(R.bool.is7inch);
        is10inch = res.getBoolean(R.bool.is10inch);

        isPortrait = res.getBoolean(R.bool.isPortrait);
    }

    public boolean isTablet() {
        return is7inch || is10inch;
    }

    public boolean isPhone() {
        return !isTablet();
    }

    public boolean isIs7inch() {
        return is7inch;
    }

    public boolean isIs10inch() {
        return is10inch;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public boolean isLandscape() {
        return !isPortrait;
    }

    /**
     * Returns the real size of the screen
     * @param activity A {@link android.app.Activity} for which to get the real size
     * @return A {@link android.graphics.Point} object with the screen width and height in pixels
     */
    public static Point getRealSize(Activity activity) {
        Point p = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // fall back to the plain display size where getRealSize is unavailable
        try {
            display.getRealSize(p);
        }
        catch(NoSuchMethodError e) {
            p.x = display.getWidth();
            p.y = display.getHeight();
        }
        return p;
    }

    public static float getSystemDPI() {
        DisplayMetrics metrics = App.the().getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    /**
     * Static and never reset here, so the first activity's display sets the value for the whole
     * process.
     */
    private static Float realDPI;
    /**
     * Returns the true density per inch in pixels of the screen
     * @param activity A {@link android.app.Activity} for which to get the real DPI
     * @return A floating point number with the DPI (dots per inch)
     */
    public static float getRealDPI(Activity activity) {

        // computed once and cached for all later calls
        if (realDPI != null)
            return realDPI;

        // Worked example: 1080x1920 at 440 physical dpi on both axes gives a diagonal of 2202.9 px
        // and 5.007 in, so 440 dpi. Differing axis densities give a diagonal blend of the two.
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();

            float xDensity = getDisplayInfoFloatValue(display, "physicalXDpi");
            float yDensity = getDisplayInfoFloatValue(display, "physicalYDpi");

            Point screenSize = getRealSize(activity);
            float dPixels = FloatMath.sqrt(screenSize.x * screenSize.x + screenSize.y * screenSize.y);

            float xInches = (float) screenSize.x / xDensity;
            float yInches = (float) screenSize.y / yDensity;
            float dInches = FloatMath.sqrt(xInches * xInches + yInches * yInches);

            float computedDPI = dPixels / dInches;

            return (realDPI = computedDPI);

        } catch (Throwable t) {
            Log.e(DeviceInfo.class, "getRealDPI", t);
        }

        return (realDPI = getSystemDPI());
    }

    /**
     * Reads a private float from the display's internal mDisplayInfo. Throws if either field does
     * not exist.
     */
    private static float getDisplayInfoFloatValue(Display display, String fieldName) throws NoSuchFieldException, IllegalAccessException {
        Field mDisplayInfoAccessor = display.getClass().getDeclaredField("mDisplayInfo");
        mDisplayInfoAccessor.setAccessible(true);
        Object displayInfo = mDisplayInfoAccessor.get(display);
        Field memberAccessor = displayInfo.getClass().getDeclaredField(fieldName);
        memberAccessor.setAccessible(true);
        return memberAccessor.getFloat(displayInfo);
    }
}
