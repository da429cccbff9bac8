/*
 * Lets the user pick an album for a newly placed album widget. onCreate presets a cancelled
 * result, reads the widget id from the launch intent and shows a screen frame. getIntent rewrites
 * that intent so the route points at favorite albums with a back button and carries KEY_IS_WIDGET.
 * While started, the activity listens on the bus. An album tap with an id and name saves them
 * through AlbumWidget, builds the widget and returns RESULT_OK with the widget id; any other tap
 * just finishes.
 */
package com.cybetor.obvitro.os;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.navi.Navigate;
import com.cybetor.obvitro.tasks.EE_OauthTask;
import com.obvitro.router.DecoratorsPlugin;
import com.obvitro.sdk.Album;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.decorator.ToolbarBackDecorator;
import com.obvitro.ui.decorator.ToolbarUpDecorator;
import com.obvitro.ui.view.ScreenFrameLayout;
import com.squareup.otto.Subscribe;

public class AlbumWidgetConfigureActivity extends BaseActivity {
    /**
     * Set on the rewritten launch intent to mark that the screen is running as widget
     * configuration.
     */
    public static final String KEY_IS_WIDGET = "AlbumWidgetConfigureActivity.key.widgetConfig";

    /**
     * Stays invalid unless the launch extras carry a widget id; onAlbumTap saves and builds under
     * this id.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Cached rewritten launch intent, built on the first getIntent call.
     */
    Intent localIntent;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Try to do oauth
        EE_OauthTask.executeIfNeeded();

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        // Read through the overridden getIntent, so these extras already include the
        // favorite-albums route.
        Bundle extras = intent.getExtras();
        if( extras != null )
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // If they gave us an intent without the widget id, just bail.
        if( appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID )
            finish();
        else {
            // A failure to build the view is logged, and the activity stays open without content.
            try {
                ScreenFrameLayout view = new ScreenFrameLayout(this);
                setContentView(view);
            } catch( NullPointerException npe ) {
                Log.e(AlbumWidgetConfigureActivity.class.getSimpleName(), "Could not inflate content view", npe);
            }
        }
    }

    @Override
    public Intent getIntent() {
        // Caching means the route and flag are merged only once, and every caller gets the same
        // object.
        if( localIntent == null ) {
            localIntent = super.getIntent();
            if( localIntent != null ) {
                // Show the favorite albums list with a back button instead of up
                Bundle localExtras = Navigate.to("favoriteAlbums").build().route();
                Presenter.Builder builder = DecoratorsPlugin.getPresenterBuilder(localExtras);
                builder.removeDecorator(ToolbarUpDecorator.class).addDecorator(ToolbarBackDecorator.class);
                DecoratorsPlugin.setPresenterBuilder(localExtras, builder);
                localIntent.putExtras(localExtras);
                localIntent.putExtra(KEY_IS_WIDGET, true);
            }
        }
        return localIntent;
    }

    @Subscribe
    public void onAlbumTap(OnTap.Album onTapAlbum) {
        // The tapped data is cast to Album; null data or a blank id or name ends the activity with
        // the cancelled result set in onCreate.
        if( onTapAlbum.getData() != null && !TextUtils.isEmpty(((Album) onTapAlbum.getData()).id) && !TextUtils.isEmpty(((Album) onTapAlbum.getData()).name) ) {
            // Save
            AlbumWidget.setAlbumIdAndName(appWidgetId, ((Album) onTapAlbum.getData()).id, ((Album) onTapAlbum.getData()).name);
            // Update
            AlbumWidget.create(this, AppWidgetManager.getInstance(this), appWidgetId);
            // Return
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            // Done
            finish();
        } else {
            // Something went wrong
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration follows onStart and onStop, so album taps are handled only while the screen
        // is started.
        if( bus != null )
            bus.register(this);
    }

    @Override
    protected void onStop() {
        if( bus != null )
            bus.unregister(this);
        super.onStop();
    }
}
