/*
 * Supports shared-element activity transitions. A sending screen stores the bitmap shown in an
 * ImageView under a name built from a Photo or Mission, and the receiving screen can fetch it to
 * display at once. On the sending side, Controller writes the transition resource and a postpone
 * name into the navigation bundle. On the receiving side it applies that enter transition, and
 * when a postpone name was sent it delays the transition until the first pre-draw.
 */
package com.cybetor.obvitro.navi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.transition.TransitionInflater;
import android.util.LruCache;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;

import java.lang.ref.WeakReference;

/**
 * Transition between activities is a pain in the...
 *
 * This class will help with that
 */
public class Transition {

    /**
     * Holds at most two bitmaps, and only weakly, so an entry can vanish once nothing else
     * references its bitmap.
     */
    private static final LruCache<String, WeakReference<Bitmap>> SAVED = new LruCache<>(2);
    private static final String PHOTO_PREFIX = App.the().getResources().getString(R.string.transition_photo);
    private static final String MISSION_PREFIX = App.the().getResources().getString(R.string.transition_mission);

    private static final String KEY_POSTPONE = Transition.class.getCanonicalName()+"key.postpone";
    private static final String KEY_TRANSITION_ID = Transition.class.getCanonicalName()+"key.transitionId";

    private static final long TRANSITION_PRE_DRAW_TRIGGER_TIMEOUT = 666;

    // ########################## PHOTO ##############################

    public static void save(View view, Photo photo) {
        save(view, name(photo));
    }

    public static Bitmap load(Photo photo) {
        return load(name(photo));
    }

    // ########################## MISSION ##############################

    public static void save(View view, Mission mission) {
        save(view, name(mission));
    }

    public static Bitmap load(Mission mission) {
        return load(name(mission));
    }

    // ########################## CODE SHARED ##############################

    public static void save(View view, Object o) {
        save(view, name(o));
    }

    /**
     * A photo name is the photo prefix plus the id, so each photo gets its own key. Every Mission
     * maps to the same bare prefix, and any other object gives null.
     */
    public static String name(Object o) {
        return (o instanceof Photo)
                ? PHOTO_PREFIX+((Photo)o).id
                : (o instanceof Mission)
                ? MISSION_PREFIX : null;
    }

    private static Bitmap load(String name) {
        Bitmap bitmap = null;
        // Below API 21 nothing is read back, so callers always get null there.
        if (Build.VERSION.SDK_INT >= 21) {
            WeakReference<Bitmap> weakB = SAVED.get(name);
            if (weakB != null) bitmap = weakB.get();
            // Drops entries whose bitmap has been collected so they stop taking one of the two
            // slots.
            if (bitmap == null) SAVED.remove(name);
        }
        return bitmap;
    }

    private static void save(View view, String name) {
        // Only an ImageView showing a live BitmapDrawable is stored; other views and recycled
        // bitmaps are ignored.
        if (view instanceof ImageView) {
            Drawable d = ((ImageView)view).getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
                if (bitmap != null && !bitmap.isRecycled())
                    SAVED.put(name, new WeakReference<>(bitmap));
            }
        }
    }

    @TargetApi(21)
    public static class Controller {

        private final Activity activity;

        private String postPoneId;
        private boolean isPostponing = false;

        /**
         * Reads the navigation bundle of the launch intent. A missing bundle or any thrown error
         * leaves postPoneId null, so postponing never happens.
         */
        public Controller(Activity activity) {
            this.activity = activity;
            try {
                Intent i = activity.getIntent();
                if (i != null) {
                    Bundle b = i.getBundleExtra("NavigationIntent.key.navigationIntentBundle");
                    if (b != null) {
                        int transition = b.getInt(KEY_TRANSITION_ID);
                        // getInt yields 0 for a missing key, so a bundle without a transition id
                        // keeps the default enter transition.
                        if (transition > 0) {
                            activity.getWindow().setEnterTransition(TransitionInflater.from(activity).inflateTransition(transition));
                        }
                        postPoneId = b.getString(KEY_POSTPONE);
                        return;
                    }
                }
                postPoneId = null;
            } catch (Throwable e) {
                postPoneId = null;
            }
        }

        /**
         * Sending side: b is the navigation bundle for the next activity. Any non-null transition
         * sets the alpha transition as this activity's exit transition, but only photo names ask
         * the receiver to postpone.
         */
        public void handleTransitionIntent(Pair<View, String> transition, Bundle b) {
            if (transition != null) {
                addTransitionToBundle(b, R.transition.transition_alpha);
                if (transition.second.startsWith(PHOTO_PREFIX)) {
                    b.putString(KEY_POSTPONE, transition.second);
                }
            }
        }

        /**
         * Will add a transition into the provided bundle
         */
        private void addTransitionToBundle(Bundle bundle, int transitionId) {
            bundle.putInt(KEY_TRANSITION_ID, transitionId);
            activity.getWindow().setExitTransition(TransitionInflater.from(activity).inflateTransition(transitionId));
        }

        public void postponeEnterTransition() {
            // isPostponing makes repeated calls on one Controller postpone at most once.
            if (postPoneId!=null && !isPostponing) {
                isPostponing = true;
                new PreDrawStartTransition(activity);
            }
        }

        /**
         * Postpones the enter transition and starts it on the next pre-draw pass
         */
        private static class PreDrawStartTransition implements ViewTreeObserver.OnPreDrawListener {

            /**
             * Held weakly so a listener still registered on the view tree does not keep a finished
             * activity alive.
             */
            private final WeakReference<Activity> weakActivity;

            private PreDrawStartTransition(Activity activity) {
                weakActivity = new WeakReference<>(activity);
                activity.postponeEnterTransition();
                activity.getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(this);
            }

            @Override
            @TargetApi(21)
            public boolean onPreDraw() {
                Activity activity = weakActivity.get();
                if (activity != null) {
                    activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
                    activity.startPostponedEnterTransition();
                }
                // Returning true lets the current frame draw.
                return true;
            }

        }
    }
}
