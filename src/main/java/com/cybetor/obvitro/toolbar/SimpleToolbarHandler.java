package com.cybetor.obvitro.toolbar;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.BlogPost;

public class SimpleToolbarHandler extends ToolbarHandler {

    public SimpleToolbarHandler(Bundle intentExtras) {
        if (intentExtras == null) {
            // Without extras the camera button keeps its default of shown.
            title = "TODO";
        } else {
            Resources r = App.the().getResources();

            RequestBuilder rb = (RequestBuilder) intentExtras.getSerializable("NavigationIntent.key.requestBuilder");
            if (rb != null) title = rb.path;

            // A missing type reads as -1 and, like any unlisted value, keeps the path title.
            switch (intentExtras.getInt("NavIntent.key.type", -1)) {
                case 33:
                    BlogPost blogPost = (BlogPost) intentExtras.getSerializable("NavIntent.key.blogPost");
                    title = blogPost.title;
                    // Only the blog post and market cases hide the camera button.
                    showCamera = false;
                    break;
                case 28:
                    title = r.getString(R.string.Settings_Photo_Credits);
                    break;
                case 32:
                    showCamera = false;
                    title = r.getString(R.string.obvitro_market);
                    break;
                case 14:
                    title = r.getString(R.string.favorite_photos_title);
                    break;
                case 30:
                    title = r.getString(R.string.label_select_cover_photo);
                    break;
                case 21:
                    title = r.getString(R.string.actionbar_likes);
                    break;
                case 11:
                    title = r.getString(R.string.popular);
                    break;
                case 12:
                    title = r.getString(R.string.nearby);
                    break;
                case 13:
                    title = r.getString(R.string.actionbar_favorite_albums);
                    break;
                case 19:
                    // A missing service type reads as 0 and falls to the generic find-friends
                    // label.
                    switch (intentExtras.getInt("NavIntent.key.serviceType")) {
                        case 1:
                            title = r.getString(R.string.label_your_facebook_friends);
                            break;
                        case 2:
                            title = r.getString(R.string.label_your_twitter_friends);
                            break;
                        default:
                            title = r.getString(R.string.label_find_friends);
                    }
                    break;
                default:
                    break;
            }

            // Catches a null path with no matching type, as well as an empty resource string or
            // blog title.
            if (TextUtils.isEmpty(title))
                title = "TODO";

        }
    }

    @Override
    protected CharSequence getTitle(Toolbar toolbar) {
        return title;
    }

    @Override
    public boolean showCameraButton() {
        return showCamera;
    }

    String title;
    /**
     * The initializer runs before the constructor body, so the false set for types 33 and 32
     * sticks.
     */
    boolean showCamera = true;
}
