/*
 * Binds a toolbar to a screen and lets subclasses supply its title, subtitle, optional spinner,
 * camera-button state and transparency through overridable hooks. attach() resets the toolbar's
 * background alpha, slide position, logo, title or spinner and camera button, then calls
 * onPreAttach and onAttach, and finally wires tap listeners. detach() calls onDetach and then
 * releases the spinner, controller and toolbar. While attached, notifyToolbarChanged() posts the
 * handler itself on the app bus so listeners can react to changes. Visibility set before attach is
 * stored and applied when attach runs.
 */
package com.cybetor.obvitro.toolbar;

import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.fragment.ActionBarFragment;
import com.squareup.otto.Bus;

import java.lang.reflect.Field;

/**
 * Abstract ToolbarHandler
 */

public abstract class ToolbarHandler {

    /**
     * Becomes true only at the end of attach() and false in detach(); setVisibility and
     * notifyToolbarChanged do nothing toolbar-related while it is false.
     */
    private boolean isAttached = false;
    /**
     * True only while attach() runs, so hooks such as getTitle or onAttach that call
     * notifyToolbarChanged do not post to the bus mid-attach.
     */
    private boolean debounceNotify = false;

    public ActionBarFragment fragment;

    protected Toolbar toolbar;

    protected CameraController cameraController;
    private Spinner spinner;
    private SpinnerHandler spinnerHandler;

    /**
     * Background drawable of the attached toolbar; subclasses change its alpha, and it is set to
     * null on detach.
     */
    Drawable toolbarDrawable;

    private boolean isVisible = true;
    /**
     * Slide distance in pixels, from R.dimen.toolbar_size; hiding moves the toolbar up by this
     * amount (translationY = -toolbarSize).
     */
    private float toolbarSize;

    public boolean isAttached() {
        return isAttached;
    }

    /**
     * Can be called again on an attached handler; the spinner is only created when none exists
     * yet, and the other steps run again.
     */
    public final void attach(Toolbar toolbar, CameraController cameraController) {

        this.toolbar = toolbar;
        debounceNotify = true;
        toolbarDrawable = toolbar.getBackground();
        // Subclasses that fade the background themselves return true so their alpha is not forced
        // back to fully opaque here.
        if (!handlesTransparencyControl()) {
            toolbarDrawable.setAlpha(255);
        }

        toolbarSize = toolbar.getResources().getDimension(R.dimen.toolbar_size);

        // update toolbar visibility, just in case the XML has changed
        if (isVisible) {
            // it should visible, check if it's not
            if (toolbar.getTranslationY() != 0) {
                // The 222 ms slide only runs when the current offset differs from the stored
                // visibility, so a toolbar already in place is not re-animated.
                toolbar.animate().translationY(0).setDuration(222).start();
            }
        } else {
            // it should not be visible
            if (toolbar.getTranslationY() != -toolbarSize) {
                toolbar.animate().translationY(-toolbarSize).setDuration(222).start();
            }
        }

        // handling spinner
        if (containsSpinner() && spinner == null) {
            // initialize spinner
            spinner = new Spinner(toolbar.getContext());
            // The spinner is added to the toolbar once and reused on later attaches until detach()
            // removes it.
            toolbar.addView(spinner);
            spinnerHandler = getSpinnerHandler();
            if (spinnerHandler == null) {
                throw new IllegalStateException("If containsSpinner(), it must return a spinnerHandler");
            }
        }
        toolbar.setLogo(null);

        // Runs after the spinner exists and the logo is cleared, but before the title or spinner
        // is chosen, so subclasses can set state that isSpinnerVisible or getTitle read.
        onPreAttach(toolbar);

        // update toolbar
        if (showSpinner()) {
            // spinner
            toolbar.setTitle(null);
            toolbar.setSubtitle(null);
            // Title and subtitle are cleared so the spinner takes their place; the SpinnerHandler
            // fills the spinner.
            spinnerHandler.attach(spinner);
            spinner.setVisibility(View.VISIBLE);
        } else {
            toolbar.setTitle(getTitle(toolbar));
            toolbar.setSubtitle(getSubtitle(toolbar));
            if (containsSpinner()) {
                // A hidden spinner has its adapter and listener removed so it holds no items or
                // callbacks while gone.
                spinner.setAdapter(null);
                spinner.setVisibility(View.GONE);
                spinner.setOnItemSelectedListener(null);
            }
        }

        // remember cameraController
        this.cameraController = cameraController;
        // A null controller is allowed; the button state is then simply not updated.
        if (cameraController != null) {
            if (showCameraButton()) {
                cameraController.showCameraButton();
            } else {
                cameraController.hideCameraButton();
            }
        }

        onAttach(toolbar);

        // The flag is cleared before isAttached is set, so notifications from this point on reach
        // the bus.
        debounceNotify = false;
        isAttached = true;

        // Reads Toolbar's private title, subtitle and logo views by reflection; each tap posts an
        // InfoTapListener.Tap event.
        setOnTapListener(toolbar,"mTitleTextView",new InfoTapListener());
        setOnTapListener(toolbar,"mSubtitleTextView",new InfoTapListener());
        setOnTapListener(toolbar,"mLogoView",new InfoTapListener());
    }

    /**
     * Detaches from the toolbar. Subclasses should release their resources
     * (caches, loaded bitmaps, listeners) in onDetach().
     */
    public final void detach() {
        if (isAttached) {
            onDetach();
            isAttached = false;
            toolbarDrawable = null;
            // Requires that the spinner was created by attach(); it is taken out of its parent so
            // a later attach creates a fresh one.
            if (containsSpinner()) {
                ((ViewGroup)spinner.getParent()).removeView(spinner);
                spinner = null;
            }
            if (spinnerHandler != null) spinnerHandler.detach();

            cameraController = null;
            toolbar = null; // this is done last, since some of the 'onDetach()' implementation may use
            // the toolbar to clean stuff
        }
    }

    protected void onDetach() {
    }

    protected void onPreAttach(Toolbar toolbar) {
    }

    protected void onAttach(Toolbar toolbar) {
    }

    public void notifyToolbarChanged() {
        // Posts this handler, not a copy, so subscribers read the current title and state straight
        // from it.
        if (isAttached && !debounceNotify && toolbar != null) {
            BusService.get(toolbar.getContext()).post(this);
        }
    }

    @StringRes
    protected int getTitleResId() {
        // Any value not above zero makes getTitle return null, for example the default -1.
        return -1;
    }

    protected CharSequence getTitle(Toolbar toolbar) {
        int titleResId = getTitleResId();
        // A resource id of 0 or less means no title, and null is passed on to setTitle.
        if (titleResId > 0) {
            return toolbar.getResources().getString(titleResId);
        } else {
            return null;
        }
    }

    @StringRes
    protected int getSubtitleResId() {
        return -1;
    }

    protected CharSequence getSubtitle(Toolbar toolbar) {
        int titleResId = getSubtitleResId();
        if (titleResId > 0) {
            return toolbar.getResources().getString(titleResId);
        } else {
            return null;
        }
    }

    /**
     * When detached, only the flag changes; the next attach() slides the toolbar to match it.
     */
    public void setVisibility(boolean visible) {
        if (visible != isVisible) {
            isVisible = visible;
            // if attached, animate the toolbar
            if (isAttached) {
                if (visible) {
                    // animate to reveal
                    toolbar.animate().translationY(0).setDuration(222).start();
                } else {
                    // animate to hide
                    toolbar.animate().translationY(-toolbarSize).setDuration(222).start();
                }
            }
        }
    }

    private boolean showSpinner() {
        // Both must hold; containsSpinner() alone keeps the spinner built but hidden.
        return containsSpinner() && isSpinnerVisible();
    }

    /**
     * only for toolbars with spinner
     */
    protected SpinnerHandler getSpinnerHandler() {
        return null;
    }

    /**
     * only for toolbars with spinner
     */
    protected boolean isSpinnerVisible() {
        return false;
    }

    /**
     * @return true if implements getSpinnerHandler
     * If you return true here but not supply a SpinnerHandler
     * attach() throws an IllegalStateException.
     */
    protected boolean containsSpinner() {
        return false;
    }

    protected boolean handlesTransparencyControl() {
        return false;
    }

    @Override
    public String toString() {
        return "ToolbarHandler." + getClass().getSimpleName() + "@" + hashCode();
    }

    /** by default show the camera button */
    public boolean showCameraButton() {
        return true;
    }

    /**
     * If the field is missing, is not a View or cannot be read, the exception is swallowed and no
     * listener is set.
     */
    static void setOnTapListener(Toolbar toolbar, String field, View.OnClickListener onTapListener) {
        try {
            Field fld;
            fld = Toolbar.class.getDeclaredField(field);
            fld.setAccessible(true);
            Object obj = fld.get(toolbar);
            if (obj instanceof View) {
                View v = (View) obj;
                v.setOnClickListener(onTapListener);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts a Tap carrying the tapped view on the bus for the view's context, and only when that
     * bus is not null.
     */
    public static class InfoTapListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Bus bus = BusService.get(view.getContext());
            if (bus != null) {
                bus.post(new Tap(view));
            }
        }

        public static class Tap {
            public View view;

            public Tap(View view) {
                this.view = view;
            }
        }
    }
}
