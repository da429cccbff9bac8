/*
 * Looks up each required view in the source view by id and casts it to its field's type. It stores
 * each one straight into the target's fields. unbind then drops the target and both fields, and
 * can run only once.
 */
package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * Binds the two required views, content and tabs. Binding fails if either is missing from the
 * layout.
 */
public class UserHeaderView_ViewBinding implements Unbinder {
  private UserHeaderView target;

  public UserHeaderView_ViewBinding(final UserHeaderView target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.user_header_content, "field 'content'");
    target.content = Utils.castView(view, R.id.user_header_content, "field 'content'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = Utils.castView(view, R.id.tabs, "field 'tabs'", FixedTabStrip.class);
  }

  /**
   * Clears both references again.
   */
  @Override public void unbind() {
    UserHeaderView target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.content = null;
    target.tabs = null;
  }
}
