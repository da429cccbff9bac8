/*
 * Provides a home-screen widget that shows one chosen album as a grid of photos. The album id and
 * name for each widget id are kept in a private preferences file: setAlbumIdAndName writes them
 * and onDeleted removes them. create reads them to build the widget's views: a title tap opens the
 * album screen, the grid is backed by AlbumWidgetRemoteViewService, and a refresh button
 * broadcasts back to this provider. onUpdate either asks a known widget's grid to reload or
 * rebuilds it through create, depending on whether the stored version string matches. The refresh
 * broadcast is caught in onReceive and turned into a grid data reload.
 */
package com.cybetor.obvitro.os;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.MainActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.navi.Navigate;
import com.cybetor.obvitro.utils.Log;
import com.obvitro.router.RouterConstants;
import com.obvitro.traktor.Traktor;
import com.obvitro.traktor.TraktorBundler;

import java.util.Random;

@TargetApi(14)
public class AlbumWidget extends AppWidgetProvider {
    /**
     * Preferences file shared by all widget ids; each album key carries the widget id as a suffix,
     * see id and name.
     */
    private static final String PREF = "AlbumWidget.pref";
    private static final String KEY_APP_VERSION = "AlbumWidget.key.appVersion";
    private static final String KEY_REFRESH     = "AlbumWidget.key.refresh";
    private static final String KEY_WIDGET_ID   = "AlbumWidget.key.appWidgetId";
    /**
     * Source of request codes for the PendingIntents built in create; distinct codes keep intents
     * that differ only in extras from resolving to one shared PendingIntent.
     */
    private static final Random random          = new Random();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Refresh taps arrive here as broadcasts carrying KEY_REFRESH; every other broadcast goes
        // to the framework's dispatch, which calls onUpdate and onDeleted.
        if( intent.hasExtra(KEY_REFRESH) ) {
            Toast.makeText(context, context.getString(R.string.refreshing), Toast.LENGTH_SHORT).show();
            // 0 is the default when the extra is absent, and such a broadcast only shows the
            // toast.
            int appWidgetId = intent.getIntExtra(KEY_WIDGET_ID, 0);
            if( appWidgetId != 0 )
                AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.grid);
        } else
            super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String thisVersion = "6.1";
        // Null when no version has been stored, which then differs from thisVersion and forces a
        // rebuild.
        String lastVersion = getAppVersion();

        boolean forceRebuild;
        if( thisVersion.equals(lastVersion) )
            forceRebuild = false;
        else
            forceRebuild = true;

        for( int appWidgetId : appWidgetIds ) {
            AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
            // A widget is reloaded in place only when the manager knows it and the versions match;
            // otherwise create rebuilds all its views. For example, a stored version of null sends
            // every id to create.
            if( info != null && !forceRebuild ) {
                Log.d(AlbumWidget.class, "update id: "+appWidgetId);
                appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.grid);
            }
            else
                create(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Builds the complete RemoteViews for one widget from its stored album and pushes them to the
     * manager; called from onUpdate and from the configure activity right after it saves the
     * album.
     */
    static void create(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Log.d(AlbumWidget.class, "create id: "+appWidgetId);

        String albumId = getAlbumId(appWidgetId);
        String albumName = getAlbumName(appWidgetId);

        // Nothing is drawn for a widget with no saved album id or name, such as one whose
        // configuration never finished.
        if( TextUtils.isEmpty(albumId) || TextUtils.isEmpty(albumName) )
            return;

        // Create set up view
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.album_widget);

        // Set elements
        views.setTextViewText(R.id.text, albumName);

        // Tap on the text view should display album
        Intent titleI = new Intent(context, MainActivity.class);
        titleI.putExtras(
                Navigate.to(RouterConstants.PATH_ALBUMPHOTOS(albumId)).build().route()
        );
        titleI.putExtra("com.cybetor.obvitro.utils.Track.Key.actionBundle", TraktorBundler.bundle(
                Traktor.app_launch.with().launch_type().home_widget().entry_screen().album()
        ));
        PendingIntent titlePi = PendingIntent.getActivity(
                context, random.nextInt(), titleI, 0);
        views.setOnClickPendingIntent(R.id.text, titlePi);

        // RemoteViewService
        Intent remoteViewFactory = new Intent(context, AlbumWidgetRemoteViewService.class);
        // The album id travels in the intent data rather than an extra, see
        // AlbumWidgetRemoteViewService.addIntentExtras.
        AlbumWidgetRemoteViewService.addIntentExtras(remoteViewFactory, albumId);
        views.setRemoteAdapter(R.id.grid, remoteViewFactory);

        // PendingIntent template
        Intent click = new Intent(context, MainActivity.class);
        PendingIntent clickPi = PendingIntent.getActivity(
                context, random.nextInt(), click, 0);
        // Fill-in intents from the factory's getViewAt are merged into this template, so a grid
        // tap opens MainActivity with that item's route.
        views.setPendingIntentTemplate(R.id.grid, clickPi);

        // Button
        Intent refresh = new Intent(context, AlbumWidget.class);
        refresh.putExtra(KEY_REFRESH, true);
        // Targets this provider, so onReceive gets KEY_REFRESH together with this widget's id.
        refresh.putExtra(KEY_WIDGET_ID, appWidgetId);
        PendingIntent refreshPi = PendingIntent.getBroadcast(
                context, random.nextInt(), refresh, 0);
        views.setOnClickPendingIntent(R.id.refresh, refreshPi);

        // update
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for( int appWidgetId : appWidgetIds )
            delete(appWidgetId);
    }

    // don't try to be smart, just go with simple strings =)
    private static String id(int appWidgetId) {
        // Keys are plain concatenations; for example, widget 7 stores under albumId7 and
        // albumName7.
        return "albumId"+Integer.toString(appWidgetId);
    }

    private static String name(int appWidgetId) {
        return "albumName"+Integer.toString(appWidgetId);
    }

    private static String getAlbumId(int appWidgetId) {
        return App.the().getSharedPreferences(PREF, 0).
                getString(id(appWidgetId), null);
    }

    private static String getAlbumName(int appWidgetId) {
        return App.the().getSharedPreferences(PREF, 0).
                getString(name(appWidgetId), null);
    }

    /**
     * commit returns after the write, so a following create call reads the new values.
     */
    public static void setAlbumIdAndName(int appWidgetId, String albumId, String albumName) {
        App.the().getSharedPreferences(PREF, 0).edit().
                putString(id(appWidgetId), albumId).
                putString(name(appWidgetId), albumName).
                commit();
    }

    /**
     * Drops both keys for a removed widget, so a reused id starts out unconfigured.
     */
    private static void delete(int appWidgetId) {
        App.the().getSharedPreferences(PREF, 0).edit().
                remove(id(appWidgetId)).
                remove(name(appWidgetId)).
                commit();
    }

    private static String getAppVersion() {
        return App.the().getSharedPreferences(PREF, 0).
                getString(KEY_APP_VERSION, null);
    }

    private static void saveAppVersion() {
        App.the().getSharedPreferences(PREF, 0).edit().
                putString(KEY_APP_VERSION, "6.1").
                commit();
    }
}
