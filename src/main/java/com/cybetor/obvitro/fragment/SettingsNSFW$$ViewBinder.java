package com.cybetor.obvitro.fragment;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybetor.obvitro.R;

/**
 * Binds both mode rows to their fields and click handlers. The safe row calls falseClick and the
 * moderate row calls moderateClick.
 */
public class SettingsNSFW$$ViewBinder<T extends SettingsNSFW> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_mode_safe, "field 'safeMode' and method 'falseClick'");
    target.safeMode = finder.castView(view, R.id.settings_mode_safe, "field 'safeMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.falseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_mode_moderate, "field 'moderateMode' and method 'moderateClick'");
    target.moderateMode = finder.castView(view, R.id.settings_mode_moderate, "field 'moderateMode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moderateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_more_information, "method 'moreInformationClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moreInformationClicked();
      }
    });
  }

  /**
   * Drops the view references so the fragment no longer holds views that have been unbound.
   */
  @Override public void unbind(T target) {
    target.safeMode = null;
    target.moderateMode = null;
  }
}
