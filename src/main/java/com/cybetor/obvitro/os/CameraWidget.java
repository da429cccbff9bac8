/*
 * Keeps camera widgets in step with new pictures and size changes by handing the work to
 * CameraWidgetService. Placing the first widget starts CameraRollService, and removing the last
 * one stops it. Updates and new-picture broadcasts send widget ids to CameraWidgetService with the
 * dontDelay flag. Size changes send one id with its minimum height and width, including the
 * TouchWiz resize broadcast after it is turned into option values.
 */
package com.cybetor.obvitro.os;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public class CameraWidget extends AppWidgetProvider {

  /**
   * Broadcast actions treated as a new picture arriving; when one matches, onReceive refreshes
   * every camera widget.
   */
  public static final List<String> GALLERY_UPDATES_INTENTS = Arrays.asList(
            "com.android.camera.NEW_PICTURE",
            "android.hardware.action.NEW_PICTURE"
  );

  @Override
  public void onEnabled(Context context) {
    Intent cameraRoll = new Intent(context, CameraRollService.class);
    context.startService(cameraRoll);
  }

  @Override
  public void onDisabled(Context context) {
    Intent cameraRoll = new Intent(context, CameraRollService.class);
    context.stopService(cameraRoll);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The base class dispatches the standard widget actions first; the branches below only add
    // handling for other actions.
    super.onReceive(context, intent);

    if(intent == null || intent.getAction() == null)
        return;

    // TouchWiz launchers report widget resizes with their own broadcast
    if( intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
      handleTouchWiz(context, intent);
    }
    else if( GALLERY_UPDATES_INTENTS.contains(intent.getAction()) ) {
      ComponentName cameraWidget = new ComponentName(context, CameraWidget.class);
      int[] appWidgetsIds = AppWidgetManager.getInstance(context).getAppWidgetIds(cameraWidget);
      // The service is started only when at least one camera widget is placed.
      if( appWidgetsIds.length > 0 ) {
        Intent i = new Intent(context, CameraWidgetService.class);
        CameraWidgetService.addIntentExtras(i, appWidgetsIds);
        i.putExtra("WidgetUpdateIntentService.flag.dontDelay", true);
        context.startService(i);
      }
    }
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    Intent i = new Intent(context, CameraWidgetService.class);
    CameraWidgetService.addIntentExtras(i, appWidgetIds);
    i.putExtra("WidgetUpdateIntentService.flag.dontDelay", true);
    context.startService(i);
  }

  @Override @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
      Bundle newOptions) {
    // A missing key reads as 0.
    int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
    int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);

    Intent i = new Intent(context, CameraWidgetService.class);
    CameraWidgetService.addIntentExtras(i, appWidgetId, minHeight, minWidth);
    context.startService(i);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private void handleTouchWiz(Context context, Intent intent) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

    // handle touchwiz
    int appWidgetId = intent.getIntExtra("widgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
    int widgetSpanX = intent.getIntExtra("widgetspanx", 0);
    int widgetSpanY = intent.getIntExtra("widgetspany", 0);
    // Broadcasts with no widget id or a span of zero are ignored. Each span is scaled by 74; for
    // example, spans of 3 by 2 give a minimum width of 222 and a minimum height of 148.
    if( appWidgetId > 0 && widgetSpanX > 0 && widgetSpanY > 0 ) {
      final Bundle newOptions = new Bundle();
      newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, widgetSpanY * 74);
      newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widgetSpanX * 74);
      onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
  }
}
