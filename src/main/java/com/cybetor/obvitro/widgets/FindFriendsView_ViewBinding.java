/*
 * Binds FindFriendsView's dismiss button, inner frame and three avatar views from source, and
 * sends taps on the dismiss and find-friends buttons to its handlers. unbind drops the field
 * references and throws if called twice.
 */
package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class FindFriendsView_ViewBinding implements Unbinder {
  private FindFriendsView target;

  public FindFriendsView_ViewBinding(final FindFriendsView target, View source) {
    this.target = target;
    View view;
    // The dismiss view fills the hide field and its tap goes to onDismiss; these are plain
    // OnClickListeners, so unlike debounced ones every tap reaches the handler.
    view = Utils.findRequiredView(source, R.id.ff_header_hide, "field 'hide' and method 'onDismiss'");
    target.hide = (PressStateImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.onDismiss(p0);
        }
      });
    target.innerFrame = (android.widget.FrameLayout) Utils.findRequiredView(source, R.id.ff_header_inner_frame, "field 'innerFrame'");
    // This view has no field; only its click is bound, to onFindFriends.
    view = Utils.findRequiredView(source, R.id.ff_header_button, "method 'onFindFriends'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.onFindFriends(p0);
        }
      });
    // avatars holds the three views in id order 1, 2, 3; each one must exist, or findRequiredView
    // throws.
    target.avatars = Utils.listOf(
        (com.cybetor.obvitro.widgets.PressStateImageView) Utils.findRequiredView(source, R.id.ff_header_avatar_1, "avatars"),
        (com.cybetor.obvitro.widgets.PressStateImageView) Utils.findRequiredView(source, R.id.ff_header_avatar_2, "avatars"),
        (com.cybetor.obvitro.widgets.PressStateImageView) Utils.findRequiredView(source, R.id.ff_header_avatar_3, "avatars")
    );
  }

  @Override public void unbind() {
    FindFriendsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.hide = null;
    target.innerFrame = null;
    target.avatars = null;
  }
}
