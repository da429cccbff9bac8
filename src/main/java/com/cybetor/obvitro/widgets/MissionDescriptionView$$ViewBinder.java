package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;

public class MissionDescriptionView$$ViewBinder<T extends MissionDescriptionView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws if the layout lacks R.id.mission_description.
    view = finder.findRequiredView(source, R.id.mission_description, "field 'description'");
    target.description = finder.castView(view, R.id.mission_description, "field 'description'");
  }

  @Override public void unbind(T target) {
    // Drops the view reference so the target no longer holds it.
    target.description = null;
  }
}
