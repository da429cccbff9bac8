/*
 * Shows short messages inside a RelativeLayout, configured through chained setters. A Toaster
 * wraps the target layout and remembers every toast placed in it, so placing a new one dismisses
 * those still showing. putInAToaster inflates and attaches the view once. show calls it, then
 * plays the entry animation and, unless selfService is set, a timed fade-out that ends in dismiss.
 * dismiss hides the view, cancels its animation and notifies the registered listeners.
 */
package com.cybetor.obvitro.widgets;

import android.app.Activity;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cybetor.obvitro.R;

import java.util.ArrayList;

public class TexasToast {

    public static class Toaster {

        /**
         * Grows with each toast placed; entries stay after dismissal and are skipped through their
         * dismissed flag.
         */
        ArrayList<TexasToast> freshestToasts = new ArrayList<>();

        RelativeLayout root;

        public Toaster(RelativeLayout root) {
            this.root = root;
        }

        public void bake(TexasToast texasToast) {
            freshestToasts.add(texasToast);
        }

        public void dismissAll() {
            for (TexasToast tt : freshestToasts) {
                if (!tt.dismissed) { // already dismissed do nothing
                    tt.dismiss();
                }
            }
        }

        /**
         * The layout's context is cast to Activity, so the root must belong to an Activity.
         */
        public Activity context() {
            return (Activity) root.getContext();
        }
    }

    Toaster toaster;

    public RelativeLayout.LayoutParams lp;

    View view;

    /**
     * Total on-screen time in ms, default 1000; it is only used to time the fade-out in show.
     */
    long time;

    CharSequence message;

    public static interface DismissListener {
        public void onDismiss();
    }

    public static final int TOAST_NORMAL = 0;
    public static final int TOAST_FROM_LEFT = 1;
    public static final int TOAST_FROM_RIGHT = 2;
    public static final int TOAST_FROM_TOP = 3;
    public static final int TOAST_FROM_BOTTOM = 4;

    /**
     * Holds one of the TOAST_ constants; any other value, including TOAST_NORMAL, means no slide
     * and only a fade.
     */
    int movement;

    boolean dismissed;

    /**
     * When true, show adds no fade-out and the caller must dismiss the toast itself.
     */
    boolean selfService;

    ArrayList<DismissListener> dismissListeners = new ArrayList<>();

    public Integer customLayoutId;

    public TexasToast(Toaster toaster) {
        this.toaster = toaster;
        time = 1000;
        movement = TOAST_NORMAL;
        dismissed = false;
    }

    public TexasToast bakingTime(long timeInMs) {
        this.time = timeInMs;
        return this;
    }

    public TexasToast servingDirection(int dir) {
        this.movement = dir;
        return this;
    }

    public TexasToast selfService(boolean value) {
        this.selfService = value;
        return this;
    }

    public TexasToast message(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * Resizes the whole message only when it is Spannable, so call it after message(); a plain
     * String is left unchanged.
     */
    public TexasToast applySize(int dimen) {

        int size = toaster.context().getResources().getDimensionPixelSize(dimen);

        if (message instanceof Spannable) {
            Spannable spanText = (Spannable) message;
            spanText.setSpan(new AbsoluteSizeSpan(size), 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return this;
    }

    public TexasToast customLayoutId(int resid) {
        this.customLayoutId = resid;
        return this;
    }

    public TexasToast customLayoutParams(RelativeLayout.LayoutParams lp) {
        this.lp = lp;
        return this;
    }

    boolean inToaster;

    public TexasToast putInAToaster() {

        // The flag is set before the null checks, so a failed first attempt is not retried and
        // view stays unset.
        if (inToaster) return this;
        inToaster = true;

        if (toaster == null || toaster.context() == null) return this;

        LayoutInflater inflater = toaster.context().getLayoutInflater();
        View toast = inflater.inflate(customLayoutId == null ? R.layout.photofiltering_toast : customLayoutId, null);

        view = toast;
        TextView myText = (TextView) toast.findViewById(R.id.text);
        myText.setText(message);

        RelativeLayout root = toaster.root;

        // Earlier toasts are dismissed before this one is registered, so the new toast is never
        // among those it dismisses.
        toaster.dismissAll();
        toaster.bake(this);

        // Without custom params the toast is added with its inflated defaults, then centered
        // horizontally and aligned to the top.
        if (lp == null) {
            root.addView(toast);
            lp = (RelativeLayout.LayoutParams) toast.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_TOP);
        } else {
            root.addView(toast, lp);
        }

        return this;
    }

    /**
     * view is only assigned by putInAToaster, so call that or show first.
     */
    public TexasToast setOnClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
        return this;
    }

    public TexasToast show() {

        putInAToaster();
        RelativeLayout root = toaster.root;

        // false lets each child animation keep its own interpolator.
        AnimationSet set = new AnimationSet(false);

        {
            TranslateAnimation transa = null;

            switch (movement) {
                case TOAST_FROM_LEFT:
                    // Slide distances use the root's current size, so the root must already be
                    // laid out for the slide to cover a full width or height.
                    transa = new TranslateAnimation(-root.getWidth(), 0, 0, 0);
                    break;
                case TOAST_FROM_RIGHT:
                    transa = new TranslateAnimation(root.getWidth(), 0, 0, 0);
                    break;
                case TOAST_FROM_TOP:
                    transa = new TranslateAnimation(0, 0, -root.getHeight(), 0);
                    break;
                case TOAST_FROM_BOTTOM:
                    transa = new TranslateAnimation(0, 0, root.getHeight(), 0);
                    break;
                default:
                    break;
            }

            if (transa != null) {
                transa.setDuration(300);
                transa.setFillAfter(true);
                set.addAnimation(transa);
            }
        }


        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);
        fadeIn.setFillAfter(true);

        set.addAnimation(fadeIn);


        if (!selfService) {
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(300);
            // Example: time 2500 starts the 300 ms fade at 2200 and ends it at 2500; any time up
            // to 1000 starts it at 700 and ends it at 1000.
            if (time > 1000) {
                fadeOut.setStartOffset(time - 300);
            } else {
                fadeOut.setStartOffset(700);
            }
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            set.addAnimation(fadeOut);
        }

        view.startAnimation(set);

        return this;
    }

    public void dismiss() {
        // Hiding, cancelling and notifying listeners happen only while the view is still a child
        // of the root; dismissed is set either way, so dismissAll skips this toast later.
        if (toaster.root.indexOfChild(view) >= 0) { // child still in parent
            view.setVisibility(View.GONE);

            Animation anim = view.getAnimation();

            if (anim != null) {
                anim.cancel();
            }

            for (DismissListener dl : dismissListeners) {
                dl.onDismiss();
            }
        }

        dismissed = true;
    }

    public TexasToast addDissmissListener(DismissListener dl) {
        dismissListeners.add(dl);
        return this;
    }
}
