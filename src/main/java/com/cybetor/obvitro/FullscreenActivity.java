/*
 * Callers build one of the two launch intents and pass it to startFromView. onCreate reads both
 * urls back, draws the first with Picasso and then, whether that load succeeds or fails, loads the
 * second into the same ImageView.
 */
package com.cybetor.obvitro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * A photo, or a user's picture, alone on a black screen. The image already on screen (its url)
 * shows at once, then the screen-sized one replaces it. A tap closes the screen.
 */
public class FullscreenActivity extends Activity {

    public static final String KEY_URL = "FullscreenActivity.KEY_URL";
    public static final String KEY_FULL_URL = "FullscreenActivity.KEY_FULL_URL";

    public static Intent launchIntent(Context context, String url, Photo photo) {
        // The width is capped at 4096: a 1440-pixel screen asks for 1440, a 5000-pixel one for
        // 4096.
        int width = Math.min(4096, App.the().getScreenWidth());
        return new Intent(context, FullscreenActivity.class)
                .putExtra(KEY_URL, url)
                .putExtra(KEY_FULL_URL, Tools.getThumbnailPathByWidth(width, photo));
    }

    public static Intent launchIntent(Context context, User user) {
        // For a user both extras carry the same url, so the full load requests the image already
        // shown.
        String url = user.thumbUrl(App.the().getScreenWidth());
        return new Intent(context, FullscreenActivity.class)
                .putExtra(KEY_URL, url)
                .putExtra(KEY_FULL_URL, url);
    }

    public static void startFromView(View view, Intent intent) {
        startFromView(view, intent, null, null);
    }

    /**
     * The screen grows out of the view: from the touched point when there is one, else from the
     * view's middle.
     */
    public static void startFromView(View view, Intent intent, PointF touch, PointF location) {
        // The point is relative to the view; without a touch, a 200 by 100 view scales up from
        // (100, 50).
        int x = touch != null ? (int) touch.x : view.getWidth() / 2;
        int y = touch != null ? (int) touch.y : view.getHeight() / 2;
        // The animation starts from a zero-sized rectangle at that point.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, x, y, 0, 0);
        ActivityCompat.startActivity(view.getContext(), intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView image = new ImageView(this);
        image.setId(R.id.image_view);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);

        final String url = getIntent().getStringExtra(KEY_URL);
        final String fullUrl = getIntent().getStringExtra(KEY_FULL_URL);
        // With no preview url, the screen-sized image is loaded straight away.
        if (TextUtils.isEmpty(url)) {
            loadFull(image, fullUrl);
        } else {
            Picasso.with(this).load(url).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    // The full load is chained after the preview so that it is requested only once
                    // the preview has settled.
                    loadFull(image, fullUrl);
                }

                @Override
                public void onError() {
                    // A failed preview still leads to the full image.
                    loadFull(image, fullUrl);
                }
            });
        }
    }

    private void loadFull(ImageView image, String fullUrl) {
        // Skipped when there is no full url or the screen is already closing, for example after a
        // tap before the preview finished.
        if (!TextUtils.isEmpty(fullUrl) && !isFinishing()) {
            // noPlaceholder keeps the preview on screen until the full image replaces it, instead
            // of blanking the view first.
            Picasso.with(this).load(fullUrl).noPlaceholder().into(image);
        }
    }
}
