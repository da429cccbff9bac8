/*
 * Binds eight of SlideShowFragment's view fields to views under a root passed in, and unbind nulls
 * the same eight. The constructor writes straight into the fragment's fields, which therefore
 * cannot be private. Each binding serves one bind and unbind pair: it keeps the fragment only
 * between the two, and a second unbind throws.
 */
package com.cybetor.obvitro.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.chips.ChipsTextView;

public class SlideShowFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to tell that it already ran.
   */
  private SlideShowFragment target;

  public SlideShowFragment_ViewBinding(final SlideShowFragment target, View source) {
    this.target = target;
    // One local is reused for every lookup; it only carries the found view to the cast that
    // follows.
    View view;
    // Every lookup is required. A missing id throws with the quoted field description in its
    // message, and castView fails the same way when the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.slideshow_view_pager, "field 'viewPager'");
    target.viewPager = Utils.castView(view, R.id.slideshow_view_pager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.slideshow_likers_commenters, "field 'likersCommenters'");
    target.likersCommenters = Utils.castView(view, R.id.slideshow_likers_commenters, "field 'likersCommenters'", TextView.class);
    view = Utils.findRequiredView(source, R.id.slideshow_like_button, "field 'likeButton'");
    target.likeButton = Utils.castView(view, R.id.slideshow_like_button, "field 'likeButton'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.slideshow_comment_button, "field 'commentButton'");
    target.commentButton = Utils.castView(view, R.id.slideshow_comment_button, "field 'commentButton'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.slideshow_open_edit_button, "field 'openEditButton'");
    target.openEditButton = Utils.castView(view, R.id.slideshow_open_edit_button, "field 'openEditButton'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.slideshow_caption, "field 'caption'");
    // caption is cast to ChipsTextView, so the view with id slideshow_caption must be that class
    // or a subclass of it.
    target.caption = Utils.castView(view, R.id.slideshow_caption, "field 'caption'", ChipsTextView.class);
    view = Utils.findRequiredView(source, R.id.slideshow_footer, "field 'footer'");
    target.footer = Utils.castView(view, R.id.slideshow_footer, "field 'footer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.comments_area, "field 'commentsArea'");
    target.commentsArea = Utils.castView(view, R.id.comments_area, "field 'commentsArea'", FrameLayout.class);
  }

  @Override public void unbind() {
    SlideShowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding itself no longer
    // holds the fragment.
    this.target = null;
    // Clears every field that bind set, so the fragment holds no views after unbind.
    target.viewPager = null;
    target.likersCommenters = null;
    target.likeButton = null;
    target.commentButton = null;
    target.openEditButton = null;
    target.caption = null;
    target.footer = null;
    target.commentsArea = null;
  }
}
