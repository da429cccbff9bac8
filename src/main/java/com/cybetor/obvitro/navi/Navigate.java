package com.cybetor.obvitro.navi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cybetor.obvitro.App;
import com.obvitro.router.ActivityPlugin;
import com.obvitro.router.Router;

import java.io.Serializable;

/**
 * Navigation by route: Navigate.to("album/1/photos").build().route() gives the extras that open
 * the route in its activity; Navigate.from(activity).to(route).go() opens it.
 */
public class Navigate {
    public static final String KEY_IS_PROFILE = "Navigate.KEY_IS_PROFILE";
    public static final String HOME_ACTIVITY = "com.cybetor.obvitro.MainActivity";

    private final Activity activity;
    private final String route;
    private int requestCode = -1;
    private boolean transition = true;
    private boolean slideshow;
    private final Bundle added = new Bundle();
    private Bundle trackBundle;

    /** Navigate.from(activity).requestCode(1).to(route) */
    public static class From {
        private final Activity activity;
        private int requestCode = -1;

        From(Activity activity) {
            this.activity = activity;
        }

        public From requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Navigate to(String route) {
            Navigate navigate = new Navigate(activity, route);
            navigate.requestCode = requestCode;
            return navigate;
        }
    }

    private Navigate(Activity activity, String route) {
        this.activity = activity;
        this.route = route;
    }

    public static From from(Activity activity) {
        return new From(activity);
    }

    public static Navigate to(String route) {
        return new Navigate(null, route);
    }

    public Navigate noTransition() {
        transition = false;
        return this;
    }

    /** true opens the route's photo in the slideshow, the route's screen behind it */
    public Navigate slideshow(boolean slideshow) {
        this.slideshow = slideshow;
        return this;
    }

    /** an object the screen shows until it has loaded its own, e.g. a Photo under "NavIntent.key.photo" */
    public Navigate add(Serializable object) {
        added.putSerializable("NavIntent.key." + object.getClass().getSimpleName().toLowerCase(), object);
        return this;
    }

    public Navigate addTrackBundle(Bundle bundle) {
        trackBundle = bundle;
        return this;
    }

    public Navigate build() {
        return this;
    }

    /** the route's navigation bundle */
    public Bundle bundle() {
        Bundle output = Router.from(App.the()).outputFor(route);
        output.putAll(added);
        if (slideshow) output = NavigationIntent.getSlideShow(output, "SlideShowSinglePhotoDecorator");
        return output;
    }

    /**
     * Extras for the route's activity: the navigation bundle's keys, and the bundle itself under
     * "NavigationIntent.key.navigationIntentBundle" for the hosts that take it from there.
     */
    public Bundle route() {
        Bundle output = bundle();
        Bundle extras = new Bundle(output);
        extras.putBundle("NavigationIntent.key.navigationIntentBundle", output);
        if (trackBundle != null) extras.putBundle("com.cybetor.obvitro.utils.Track.Key.actionBundle", trackBundle);
        return extras;
    }

    public Intent intent() {
        Bundle extras = route();
        Intent intent = new Intent();
        intent.setClassName(activity != null ? activity : App.the(), extras.getString(ActivityPlugin.KEY_ACTIVITY, HOME_ACTIVITY));
        intent.putExtras(extras);
        return intent;
    }

    public void go() {
        Intent intent = intent();
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        if (!transition) activity.overridePendingTransition(0, 0);
    }
}
