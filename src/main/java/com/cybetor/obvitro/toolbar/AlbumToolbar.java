/*
 * Drives the toolbar of an album screen from an observable album. The toolbar subscribes as the
 * album's listener just before attaching and unsubscribes on detach. Each update is stored, passed
 * to the camera controller as its album suggestion, and triggers a toolbar refresh. With a
 * parallax header set up, scroll callbacks run the transparency calculation and flip
 * isSpinnerVisible, which also decides whether the album name is shown as title.
 */
package com.cybetor.obvitro.toolbar;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cybetor.obvitro.R;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableAlbum;
import com.obvitro.recyclerviewtools.ParallaxDetector;
import com.obvitro.sdk.Album;

public class AlbumToolbar extends ToolbarHandler implements AbstractObservableData.ObservableDataListener<Album>, ParallaxDetector.Listener {

    public final ObservableAlbum observableAlbum;

    private Album album;
    /**
     * Starts true so a toolbar without a parallax header shows the title; instantiateParallax
     * turns it off until scrolling reveals the toolbar.
     */
    private boolean isSpinnerVisible = true;
    private ParallaxDetector parallaxDetector;
    private ToolbarTransparencyController transparencyCalculation;

    public AlbumToolbar(String id) {
        super();
        observableAlbum = new ObservableAlbum(id);
    }

    public void instantiateParallax(View header, int callbackHint) {
        isSpinnerVisible = false;
        parallaxDetector = new ParallaxDetector(header, this, callbackHint);
    }

    public void tearDownParallax() {
        parallaxDetector.tearDown();
        parallaxDetector = null;
    }

    public void calculateParallax() {
        if (parallaxDetector != null)
            parallaxDetector.onViewScrolled();
    }

    @Override
    protected void onAttach(Toolbar toolbar) {
        super.onAttach(toolbar);
        // Forces an initial detection pass so the title and transparency match the current scroll
        // position right after attaching.
        if (parallaxDetector != null) parallaxDetector.onViewScrolled(true);
    }

    @Override
    protected void onPreAttach(Toolbar toolbar) {
        observableAlbum.setListener(this);
    }

    @Override
    protected void onDetach() {
        observableAlbum.setListener(null);
        // Clears the suggestion so the camera controller no longer holds this album once the
        // toolbar is detached.
        if (cameraController != null) cameraController.setAlbumSuggestion(null);
        super.onDetach();
    }

    @Override
    public void onDataUpdate(Album data) {
        album = data;
        if (cameraController != null) cameraController.setAlbumSuggestion(album);
        notifyToolbarChanged();
    }

    @Override
    protected CharSequence getTitle(final Toolbar toolbar) {
        // No title until the first album update arrives, and none while the parallax state hides
        // it.
        return album != null && isSpinnerVisible ? album.name : null;
    }

    /**
     * Returns stateful {@link ToolbarTransparencyController} instance that can
     * be used to calculate drawable transparencty in {@link ToolbarHandler}
     * according on scrolling state of a parent view.
     */
    private ToolbarTransparencyController getTransparencyCalculation(View v) {
        if (transparencyCalculation == null) {
            Resources r = v.getResources();
            float headerSize = (float) r.getDimension(R.dimen.header_album_height);
            float minSize = (float) r.getDimension(R.dimen.tab_strip_size);
            float toolbarSize = (float) r.getDimension(R.dimen.toolbar_size);
            // Built once and then reused; its two limits are header height plus tab strip size,
            // and toolbar height plus tab strip size, read from dimension resources.
            transparencyCalculation = new ToolbarTransparencyController(v.getContext(), headerSize + minSize, toolbarSize + minSize);
        }
        return transparencyCalculation;
    }

    @Override
    protected boolean handlesTransparencyControl() {
        return parallaxDetector != null;
    }

    @Override
    protected boolean isSpinnerVisible() {
        return isSpinnerVisible;
    }

    @Override
    public void onViewVisibilityChanged(View v, Point pixels, PointF percent) {
        ToolbarTransparencyController calculator = getTransparencyCalculation(v);

        // Visibility flips only when the calculated value crosses 250, and the toolbar is
        // refreshed only on such a flip, not on every scroll step.
        boolean show = calculator.calculate(toolbarDrawable, pixels.y) > 250;
        if (show != isSpinnerVisible) {
            isSpinnerVisible = show;
            notifyToolbarChanged();
        }
    }
}
