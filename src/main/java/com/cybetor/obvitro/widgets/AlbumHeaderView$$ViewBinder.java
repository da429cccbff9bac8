package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybetor.obvitro.R;

// Generated code from Butter Knife. Do not modify!
public class AlbumHeaderView$$ViewBinder<T extends AlbumHeaderView>
        implements ButterKnife.ViewBinder<T> {

    /**
     * Every view here is required. A layout missing one of these ids fails at this point, and the
     * error names the quoted field.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View presenterView;
        // The header_background frame routes its taps to onBackgroundTap. The map click listener
        // in setImageBackground sits on the header view itself, not on this frame.
        presenterView = (View) finder.findRequiredView(source, R.id.header_background, "field 'background' and method 'onBackgroundTap'");
        target.background = (FrameLayout) finder.castView(presenterView, R.id.header_background, "field 'background'");
        // The debouncing listener drops rapid repeat clicks, so one burst of taps posts one event.
        presenterView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onBackgroundTap(p0);
                    }
                }
        );
        presenterView = (View) finder.findRequiredView(source, R.id.album_header_content, "field 'content'");
        target.content = (FrameLayout) finder.castView(presenterView, R.id.album_header_content, "field 'content'");
        presenterView = (View) finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = (ImageView) finder.castView(presenterView, R.id.image, "field 'image'");
        presenterView = (View) finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (TextView) finder.castView(presenterView, R.id.title, "field 'title'");
        presenterView = (View) finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
        target.subtitle = (TextView) finder.castView(presenterView, R.id.subtitle, "field 'subtitle'");
        presenterView = (View) finder.findRequiredView(source, R.id.favorite, "field 'favorite' and method 'onFollowTap'");
        target.favorite = (Button) finder.castView(presenterView, R.id.favorite, "field 'favorite'");
        // The same debouncing applies to the follow button, which keeps a double tap from posting
        // two opposite favorite requests.
        presenterView.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View p0
                    ) {
                        target.onFollowTap(p0);
                    }
                }
        );
        presenterView = (View) finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
        target.tabs = (FixedTabStrip) finder.castView(presenterView, R.id.tabs, "field 'tabs'");
    }

    /**
     * Only the view references are cleared. The click listeners set in bind remain attached to the
     * views.
     */
    @Override public void unbind(T target) {
        target.background = null;
        target.content = null;
        target.image = null;
        target.title = null;
        target.subtitle = null;
        target.favorite = null;
        target.tabs = null;
    }
}
