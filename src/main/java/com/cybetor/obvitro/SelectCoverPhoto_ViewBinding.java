/*
 * Butter Knife binding for SelectCoverPhoto: the constructor stores R.id.content of the source
 * view as the target's FrameLayout content, and unbind sets it back to null.
 */
package com.cybetor.obvitro;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

// Generated code from Butter Knife. Do not modify!
public class SelectCoverPhoto_ViewBinding implements Unbinder {
  private SelectCoverPhoto target;

  public SelectCoverPhoto_ViewBinding(final SelectCoverPhoto target, View source) {
    this.target = target;

    View view;
    // Required view: a layout without R.id.content fails binding.
    view = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.content = Utils.castView(view, R.id.content, "field 'content'", FrameLayout.class);
  }

  @Override public void unbind() {
    SelectCoverPhoto target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of touching the activity again.
    this.target = null;

    target.content = null;
  }
}
