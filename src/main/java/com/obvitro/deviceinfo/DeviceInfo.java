package com.obvitro.deviceinfo;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.cybetor.obvitro.R;

/**
 * What the screen is: the flags come from configuration-qualified resources and are fixed at
 * construction. get builds a fresh instance on each call, so call it again after a configuration
 * change.
 */
public class DeviceInfo {

   public final boolean is7inch;
   public final boolean is10inch;
   public final boolean isTablet;
   public final boolean isPhone;
   public final boolean isPortrait;
   public final boolean isLandscape;
   public final int widthPixels;
   public final int heightPixels;
   public final int statusBarHeight;

   private DeviceInfo(Resources res) {
      is7inch = res.getBoolean(R.bool.is7inch);
      is10inch = res.getBoolean(R.bool.is10inch);
      isTablet = is7inch || is10inch;
      isPhone = !isTablet;
      isPortrait = res.getBoolean(R.bool.isPortrait);
      isLandscape = !isPortrait;
      widthPixels = res.getDisplayMetrics().widthPixels;
      heightPixels = res.getDisplayMetrics().heightPixels;
      statusBarHeight = getStatusBarHeight(res);
   }

   public static DeviceInfo get(Context context) {
      return new DeviceInfo(context.getResources());
   }

   public static DeviceInfo get(View view) {
      return get(view.getContext());
   }

   public static int getStatusBarHeight(Resources resources) {
      int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
      // getIdentifier returns 0 when the dimen is missing, so the result is 0 then.
      return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
   }
}
