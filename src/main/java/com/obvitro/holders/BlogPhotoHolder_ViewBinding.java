/*
 * Looks up the photo card's child views in a given root view, stores them in a BlogPhotoHolder's
 * fields, and attaches click handlers that forward taps on the user frame, like, comment, follow
 * and footer views to the holder's matching methods. The constructor does all of this binding at
 * once. The five tapped views are kept in private fields so that unbind can later detach their
 * listeners. unbind clears the holder's view fields and those listeners, and a second call throws.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.CollapsibleButton;

public class BlogPhotoHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private BlogPhotoHolder target;

  /**
   * Views that received click listeners, kept so unbind can remove those listeners; the footer has
   * no holder field, so this is its only reference.
   */
  private View userFrameView;
  private View likeView;
  private View commentView;
  private View followView;
  private View footerView;

  @UiThread
  public BlogPhotoHolder_ViewBinding(final BlogPhotoHolder target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the quoted field if the id is missing
    // from source or the view has the wrong type, so the layout must contain every id used here.
    target.image = Utils.findRequiredViewAsType(source, R.id.contender_image, "field 'image'", AdvImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.contender_avatar, "field 'avatar'", ImageView.class);
    target.fullname = Utils.findRequiredViewAsType(source, R.id.contender_fullname, "field 'fullname'", TextView.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.contender_nickname, "field 'nickname'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.contender_user_frame, "field 'userFrame' and method 'onUserTap'");
    target.userFrame = view;
    userFrameView = view;
    // ButterKnife's debouncing listener drops a tap that arrives while an earlier one is still
    // pending; this handler calls onUserTap without passing the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserTap();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_photo_like_button, "field 'like' and method 'onTapLike'");
    // The same view is both stored as an ImageButton and given a listener, so the cast has to
    // succeed before the listener is attached.
    target.like = Utils.castView(view, R.id.card_photo_like_button, "field 'like'", ImageButton.class);
    likeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapLike(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_photo_comment_button, "field 'comment' and method 'onTapComment'");
    target.comment = Utils.castView(view, R.id.card_photo_comment_button, "field 'comment'", ImageButton.class);
    commentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapComment(p0);
      }
    });
    target.likersCommenters = Utils.findRequiredViewAsType(source, R.id.card_photo_likers_commenters, "field 'likersCommenters'", TextView.class);
    view = Utils.findRequiredView(source, R.id.card_header_follow_button, "field 'follow' and method 'onTapFollow'");
    target.follow = Utils.castView(view, R.id.card_header_follow_button, "field 'follow'", CollapsibleButton.class);
    followView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapFollow(p0);
      }
    });
    target.topDivider = Utils.findRequiredView(source, R.id.top_divider, "field 'topDivider'");
    target.bottomDivider = Utils.findRequiredView(source, R.id.bottom_divider, "field 'bottomDivider'");
    target.cardFrameBlog = Utils.findRequiredView(source, R.id.card_frame_blog, "field 'cardFrameBlog'");
    // The footer is looked up only for its click handler, which is why its description names just
    // the method.
    view = Utils.findRequiredView(source, R.id.card_photo_footer, "method 'onTapFooter'");
    footerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapFooter(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BlogPhotoHolder target = this.target;
    // Throws on a second call, so each binding must be paired with exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.avatar = null;
    target.fullname = null;
    target.nickname = null;
    target.userFrame = null;
    target.like = null;
    target.comment = null;
    target.likersCommenters = null;
    target.follow = null;
    target.topDivider = null;
    target.bottomDivider = null;
    target.cardFrameBlog = null;

    // Removing the listeners drops the anonymous classes that capture the holder, so the views no
    // longer keep it reachable.
    userFrameView.setOnClickListener(null);
    userFrameView = null;
    likeView.setOnClickListener(null);
    likeView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    followView.setOnClickListener(null);
    followView = null;
    footerView.setOnClickListener(null);
    footerView = null;
  }
}
