/*
 * Butter Knife binding that looks up a FollowButton's text, checkmark and background child views
 * and assigns them to its fields, nulling all three on unbind.
 */
package com.obvitro.ui.view;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public final class FollowButton_ViewBinding implements Unbinder {
  private FollowButton target;

  @UiThread
  public FollowButton_ViewBinding(FollowButton target) {
    // The FollowButton is itself the view searched, so the children are looked up inside it.
    this(target, target);
  }

  @UiThread
  public FollowButton_ViewBinding(FollowButton target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.follow_text, "field 'text'", TextView.class);
    target.checkmark = Utils.findRequiredViewAsType(source, R.id.follow_checkmark, "field 'checkmark'", ImageView.class);
    // The background is bound as a plain View with no type check, unlike the text and checkmark.
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
  }

  @Override
  public void unbind() {
    FollowButton target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.checkmark = null;
    target.background = null;
  }
}
