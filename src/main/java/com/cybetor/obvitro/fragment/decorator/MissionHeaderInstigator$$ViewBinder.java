package com.cybetor.obvitro.fragment.decorator;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;

/**
 * Default view binder.
 */
public class MissionHeaderInstigator$$ViewBinder<T extends com.cybetor.obvitro.fragment.decorator.MissionHeaderInstigator> implements ButterKnife.ViewBinder<T> {
    /**
     * Lookups run inside the header root passed to onHeaderCreated, so all five ids must be in
     * view_missions_header, or binding fails.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.backdrop, "field 'backdrop'");
        target.backdrop = finder.<ImageView>castView(view, R.id.backdrop, "field 'backdrop'");

        view = finder.findRequiredView(source, R.id.mission_time, "field 'time'");
        target.time = finder.<TextView>castView(view, R.id.mission_time, "field 'time'");

        view = finder.findRequiredView(source, R.id.mission_photos, "field 'photos'");
        target.photos = finder.<TextView>castView(view, R.id.mission_photos, "field 'photos'");

        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.<TextView>castView(view, R.id.title, "field 'title'");

        view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
        target.subtitle = finder.<TextView>castView(view, R.id.subtitle, "field 'subtitle'");
    }

    /**
     * Clears what bind set. With backdrop null, setBackdrop does nothing.
     */
    @Override
    public void unbind(T target) {
        target.backdrop = null;
        target.time = null;
        target.photos = null;
        target.title = null;
        target.subtitle = null;
    }
}
