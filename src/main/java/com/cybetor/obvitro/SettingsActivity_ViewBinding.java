/*
 * Butter Knife binding for SettingsActivity: the constructor takes toolbar and content from the
 * source view, cast to Toolbar and FrameLayout, into the target's fields, and unbind nulls both.
 */
package com.cybetor.obvitro;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, so the layout must contain both toolbar and
    // content.
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.content, "field 'content'");
    // castView throws if the view found is not a FrameLayout, so the view's type in the layout
    // must match the field too.
    target.content = Utils.castView(view, R.id.content, "field 'content'", FrameLayout.class);
  }

  @Override public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With target cleared, any further unbind throws.
    this.target = null;

    // Releases the view references.
    target.toolbar = null;
    target.content = null;
  }
}
