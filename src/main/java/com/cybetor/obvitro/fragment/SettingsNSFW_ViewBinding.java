/*
 * Binds the two mode rows as CheckedTextView fields that also take clicks, plus a more-information
 * row that only takes clicks. Each row calls its own fragment method, which takes no arguments, so
 * the clicked view is not passed on. unbind clears the two fields and drops target.
 */
package com.cybetor.obvitro.fragment;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * Binds both mode rows to their fields and click handlers. The safe row calls falseClick and the
 * moderate row calls moderateClick.
 */
public class SettingsNSFW_ViewBinding implements Unbinder {
  /**
   * The bound fragment; it is null after unbind.
   */
  private SettingsNSFW target;

  public SettingsNSFW_ViewBinding(final SettingsNSFW target, View source) {
    this.target = target;
    View view;
    // One lookup serves both the field and the listener, so the description names both for the
    // failure message.
    view = Utils.findRequiredView(source, R.id.settings_mode_safe, "field 'safeMode' and method 'falseClick'");
    target.safeMode = Utils.castView(view, R.id.settings_mode_safe, "field 'safeMode'", CheckedTextView.class);
    // The listener is set on view, the same object now held in safeMode.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.falseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_mode_moderate, "field 'moderateMode' and method 'moderateClick'");
    target.moderateMode = Utils.castView(view, R.id.settings_mode_moderate, "field 'moderateMode'", CheckedTextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moderateClick();
      }
    });
    // Not kept in a field; this row is looked up only to attach its listener.
    view = Utils.findRequiredView(source, R.id.settings_more_information, "method 'moreInformationClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.moreInformationClicked();
      }
    });
  }

  /**
   * Drops the view references so the fragment no longer holds views that have been unbound.
   */
  @Override public void unbind() {
    SettingsNSFW target = this.target;
    // Throws if unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.safeMode = null;
    target.moderateMode = null;
  }
}
