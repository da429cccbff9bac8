/*
 * Answers layout questions about the current device. A DeviceInfo instance snapshots resource
 * flags for 7-inch, 10-inch and portrait, plus the display size in pixels. Static helpers report
 * the raw screen size, the system and physical DPI, and the status bar height. The physical DPI
 * comes from hidden display fields read by reflection, and it is cached in a static field for the
 * life of the process.
 */
package com.obvitro.filters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;

import com.cybetor.obvitro.R;

import java.lang.reflect.Field;

public class DeviceInfo {

   /**
    * Holds the first result of getRealDPI, including the system-DPI fallback, so later calls
    * return it without recomputing even when another Activity is passed.
    */
   private static Float realDPI;

   boolean isPortrait;
   boolean is10inch;
   boolean is7inch;
   int heightPixels;
   int widthPixels;

   /**
    * Values are read only once here, so an instance does not follow later configuration changes;
    * get() builds a new one on each call.
    */
   private DeviceInfo(Resources res) {
      is7inch = res.getBoolean(R.bool.is7inch);
      is10inch = res.getBoolean(R.bool.is10inch);
      isPortrait = res.getBoolean(R.bool.isPortrait);

      heightPixels = res.getDisplayMetrics().heightPixels;
      widthPixels = res.getDisplayMetrics().widthPixels;
   }

   public static DeviceInfo get(Context context) {
      return new DeviceInfo(context.getResources());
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

   @SuppressLint("NewApi")
   public static Point getRealSize(Activity activity) {
      Point p = new Point();

      Display display = activity.getWindowManager().getDefaultDisplay();
      try {
         // Reads the raw size of the display; when this method is missing at runtime, the catch
         // falls back to the older width and height calls.
         display.getRealSize(p);
      } catch (NoSuchMethodError e) { // getRealSize not available
         p.x = display.getWidth();
         p.y = display.getHeight();
      }
      return p;
   }

   public static float getSystemDPI(Context context) {
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      return metrics.densityDpi;
   }

   /**
    * caches value
    */
   @SuppressWarnings("deprecation")
   public static float getRealDPI(Activity activity) {
      if (realDPI != null) return realDPI;

      try {
         Display display = activity.getWindowManager().getDefaultDisplay();
         float xDensity = getDisplayInfoFloatValue(display, "physicalXDpi");
         float yDensity = getDisplayInfoFloatValue(display, "physicalYDpi");

         Point screenSize = getRealSize(activity);

         // Divides the diagonal in pixels by the diagonal in inches; a 1080x1920 screen at 480 dpi
         // on both axes gives 2202.9 px over 4.589 in, which is 480.
         float dPixel = FloatMath.sqrt(screenSize.x * screenSize.x + screenSize.y * screenSize.y);
         float xInch = screenSize.x / xDensity;
         float yInch = screenSize.y / yDensity;
         float dInch = FloatMath.sqrt(xInch * xInch + yInch * yInch);

         return realDPI = dPixel / dInch;
         }
      catch (Throwable e) {
         // Any failure, such as a missing hidden field, yields the system density, and that value
         // is cached too.
         return realDPI = getSystemDPI(activity);
      }
   }

   private static float getDisplayInfoFloatValue(Display display, String fieldName) throws NoSuchFieldException, IllegalAccessException {
      Field mDisplayInfoAccessor = display.getClass().getDeclaredField("mDisplayInfo");
      mDisplayInfoAccessor.setAccessible(true);
      Object displayInfo = mDisplayInfoAccessor.get(display); // of type DisplayInfo

      Field memberAccessor = displayInfo.getClass().getDeclaredField(fieldName);
      memberAccessor.setAccessible(true);
      return memberAccessor.getFloat(displayInfo);
   }

   public int getWidthPixels() {
      return widthPixels;
   }

   public int getHeightPixels() {
      return heightPixels;
   }

   public static int getStatusBarHeight(Resources resources) {
      int result = 0;
      int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
      // getIdentifier returns 0 when the platform has no such dimen, which leaves the height at 0.
      if (resourceId > 0) {
         result = resources.getDimensionPixelSize(resourceId);
      }
      return result;
   }

}
