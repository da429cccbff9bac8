package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class RV_UserHeaderView_ViewBinding implements Unbinder {
  private RV_UserHeaderView target;

  /**
   * Both views are required; binding fails if either id is missing or has another type.
   */
  public RV_UserHeaderView_ViewBinding(final RV_UserHeaderView target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.user_header_content, "field 'content'");
    target.content = Utils.castView(view, R.id.user_header_content, "field 'content'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = Utils.castView(view, R.id.tabs, "field 'tabs'", FixedTabStrip.class);
  }

  /**
   * Clears the bound references so the target no longer holds the views.
   */
  @Override public void unbind() {
    RV_UserHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.content = null;
    target.tabs = null;
  }
}
