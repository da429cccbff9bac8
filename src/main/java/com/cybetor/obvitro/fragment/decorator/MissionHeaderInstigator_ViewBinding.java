/*
 * Binds MissionHeaderInstigator's header views, one ImageView backdrop and four TextViews, from a
 * source view, and unbind clears them again. Each field is found by id and cast to its type in a
 * single pass; unbind nulls exactly the five fields the constructor set.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * Default view binder.
 */
public class MissionHeaderInstigator_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; null means the binding is already cleared.
     */
    private MissionHeaderInstigator target;

    /**
     * Lookups run inside the header root passed to onHeaderCreated, so all five ids must be in
     * view_missions_header, or binding fails.
     */
    public MissionHeaderInstigator_ViewBinding(final MissionHeaderInstigator target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.backdrop, "field 'backdrop'");
        target.backdrop = Utils.castView(view, R.id.backdrop, "field 'backdrop'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.mission_time, "field 'time'");
        target.time = Utils.castView(view, R.id.mission_time, "field 'time'", TextView.class);

        view = Utils.findRequiredView(source, R.id.mission_photos, "field 'photos'");
        target.photos = Utils.castView(view, R.id.mission_photos, "field 'photos'", TextView.class);

        // title and subtitle use generic ids, so each field gets whichever view with that id the
        // lookup finds first under source.
        view = Utils.findRequiredView(source, R.id.title, "field 'title'");
        target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);

        view = Utils.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
        target.subtitle = Utils.castView(view, R.id.subtitle, "field 'subtitle'", TextView.class);
    }

    /**
     * Clears what bind set. With backdrop null, setBackdrop does nothing.
     */
    @Override public void unbind() {
        MissionHeaderInstigator target = this.target;
        // A second unbind throws here instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.backdrop = null;
        target.time = null;
        target.photos = null;
        target.title = null;
        target.subtitle = null;
    }
}
