package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.PressStateImageView;

public class MissionInNewsHolder$$ViewBinder<T extends MissionInNewsHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with this description when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.mission_title, "field 'title'");
    target.title = finder.castView(view, R.id.mission_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.mission_subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.mission_subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.mission_backdrop, "field 'backdrop' and method 'onTapBackdrop'");
    target.backdrop = finder.castView(view, R.id.mission_backdrop, "field 'backdrop'");
    // Debouncing drops repeated taps in quick succession, so one tap posts one OnTap.Missions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTapBackdrop(p0);
      }
    });
  }

  /**
   * Drops the view references so the holder no longer keeps the views alive after unbinding.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.subtitle = null;
    target.backdrop = null;
  }
}
