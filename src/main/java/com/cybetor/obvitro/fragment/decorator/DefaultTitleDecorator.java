/*
 * Works out a screen title from the fragment's arguments and broadcasts it through the fragment's
 * Decorators when the fragment starts. onCreate stores the fragment, onStart calls getTitle and
 * passes the result to invokeOnNewTitle, and onDestroy drops the reference, so getTitle can only
 * run between onCreate and onDestroy. getTitle starts from the request builder's path. A type code
 * in the arguments can then replace that path with a string resource or with a field of a
 * serialized model object, and an empty result is finally replaced by a fixed fallback literal.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.cybetor.obvitro.storage.MissionsStorage;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.BlogPost;
import com.obvitro.sdk.FeedItem;
import com.obvitro.sdk.Mission;

/**
 * Publishes a title derived from the fragment arguments when the fragment starts.
 */
public class DefaultTitleDecorator extends Decorator implements Decorator.TitleInstigator {

    /**
     * Set in onCreate through an unchecked cast, so this decorator must only be attached to a
     * DecoratedFragment. It is null after onDestroy.
     */
    protected DecoratedFragment fragment;


    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.fragment = (DecoratedFragment) fragment;
    }

    @Override
    public void onDestroy() {
        fragment = null;
    }

    @Override
    public void onStart() {
        // Runs on every start, so the title is rebuilt and sent again each time the fragment
        // starts.
        fragment.decorators().invokeOnNewTitle(getTitle());
    }

    /**
     * Protected so that subclasses can supply their own title. This version never returns null or
     * an empty string.
     */
    protected CharSequence getTitle() {
        Bundle args = fragment.getArguments();
        String title = null;
        if (args != null) {

            // The path is only a starting value. Any matching type case below overwrites it, while
            // an unmatched type code keeps it.
            RequestBuilder requestBuilder = ((RequestBuilder) args.getSerializable("NavigationIntent.key.requestBuilder"));
            if (requestBuilder != null) {
                title = requestBuilder.path;
            }

            Resources r = App.the().getResources();
            // A missing type key gives -1, which matches no case, so the path (or null) is kept.
            switch (args.getInt("NavIntent.key.type", -1)) {
            case 10:
                title = r.getString(R.string.label_photo);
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
            case 14: {
                title = r.getString(R.string.favorite_photos_title);
            }
            break;
            case 24: {
                title = r.getString(R.string.label_friends);
            }
            break;
            case 23: {
                title = r.getString(R.string.label_followers);
            }
            break;

            case 21: {
                title = r.getString(R.string.actionbar_likes);
            }
            break;

            case 19: {
                // serviceType chooses between two specific labels and a general one. A missing key
                // gives 0 and therefore the general label.
                int serviceType = args.getInt("NavIntent.key.serviceType");
                if (serviceType == 1) {
                    title = r.getString(R.string.label_your_facebook_friends);
                } else if (serviceType == 2) {
                    title = r.getString(R.string.label_your_twitter_friends);
                } else {
                    title = r.getString(R.string.label_find_friends);
                }
            }
            break;

            case 16: {
                title = r.getString(R.string.label_contributors);
            }
            break;

            case 30: {
                title = r.getString(R.string.label_select_cover_photo);
            }
            break;
            case 40: {
                title = r.getString(R.string.sensitive_content);
            }
            break;
            case 38: {
                title = r.getString(R.string.actionbar_settings);
            }
            break;
            case 39: {
                title = r.getString(R.string.actionbar_notificationSettings);
            }
            break;
            case 44: {
                title = r.getString(R.string.actionbar_editAccount);
            }
            break;
            case 45: {
                title = r.getString(R.string.actionbar_editProfile);
            }
            break;
            case 37: {
                title = r.getString(R.string.actionbar_sharingSettings);
            }
            break;
            case 42: {
                title = r.getString(R.string.Facebook_Settings_Headline);
            }
            break;
            case 43: {
                title = r.getString(R.string.Facebook_Settings_Headline);
            }
            break;
            case 28: {
                title = r.getString(R.string.Settings_Photo_Credits);
            }
            break;
            case 41: {
                title = r.getString(R.string.actionbar_about);
            }
            break;
            case 33: {
                BlogPost post = (BlogPost) args.getSerializable("NavIntent.key.blogPost");
                // A missing post gives a fixed literal instead of a null title.
                if (post == null) {
                    title = "ObviTro";
                } else {
                    title = post.title;
                }
            }
            break;
            case 4: {
                title = r.getString(R.string.label_missions);
            }
            break;
            case 27:
                // A serialized mission object is preferred, and the id is used only to look the
                // mission up in MissionsStorage when no object was passed. If both fail, the
                // generic mission label is used.
                String missionId = args.getString("NavIntent.key.missionId");
                Mission mission = (Mission) args.getSerializable("NavIntent.key.mission");
                if (mission == null && missionId != null) {
                    mission = MissionsStorage.getInstance().get(missionId);
                }
                if (mission != null) {
                    title = mission.title;
                } else {
                    title = r.getString(R.string.mission);
                }
                break;
            case 32: {
                title = r.getString(R.string.obvitro_market);
            }
            break;
            case 35: {
                // Any exception while walking item.photoGroup.sample.get(0).user, for example a
                // null item or an empty sample list, ends in the same fallback literal that is
                // used below.
                try {
                    title = "";
                    FeedItem item = (FeedItem) args.getSerializable("NavIntent.key.feedItem");
                    title = item.photoGroup.sample.get(0).user.fullname;
                } catch (Exception e) {
                    title = "TODO";
                }
            }
            break;
            }
        }

        // Catches null and empty alike. An unmatched type with no request path, an empty path, or
        // a null model title all end in the fallback.
        if(TextUtils.isEmpty(title)) {
            title = "TODO";
        }
        return title;
    }
}
