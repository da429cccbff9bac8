/*
 * Binds a BlogUserHolder's avatar, name, nickname, user frame and follow button from the source
 * view, and wires taps on the frame and the follow button to onUserTap and onTapFollow. Both
 * tapped views are kept in fields so that unbind can remove their listeners after clearing the
 * holder's view fields.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.CollapsibleButton;

public class BlogUserHolder_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind; a second unbind sees this and throws.
   */
  private BlogUserHolder target;

  private View userFrameView;
  private View followView;

  @UiThread
  public BlogUserHolder_ViewBinding(final BlogUserHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.contender_avatar, "field 'avatar'", ImageView.class);
    target.fullname = Utils.findRequiredViewAsType(source, R.id.contender_fullname, "field 'fullname'", TextView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.contender_nickname, "field 'nickname'", TextView.class);
    View view;
    // The user frame is stored as a plain View and needs no cast, unlike the follow button, which
    // must be a CollapsibleButton.
    view = Utils.findRequiredView(source, R.id.contender_user_frame, "field 'userFrame' and method 'onUserTap'");
    target.userFrame = view;
    userFrameView = view;
    // ButterKnife's debouncing listener ignores a tap while an earlier one is pending, so a fast
    // double tap does not reach the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserTap(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_header_follow_button, "field 'follow' and method 'onTapFollow'");
    target.follow = Utils.castView(view, R.id.card_header_follow_button, "field 'follow'", CollapsibleButton.class);
    followView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapFollow(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BlogUserHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.fullname = null;
    target.nickname = null;
    target.userFrame = null;
    target.follow = null;

    // Detaching the listeners removes the link from the views back to the holder.
    userFrameView.setOnClickListener(null);
    userFrameView = null;
    followView.setOnClickListener(null);
    followView = null;
  }
}
