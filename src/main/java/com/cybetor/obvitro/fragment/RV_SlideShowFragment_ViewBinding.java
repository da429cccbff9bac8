/*
 * Connects the slideshow layout to nine fields of the fragment. The constructor finds each view by
 * id under source, checks its type and assigns it. unbind later nulls the same nine fields. No
 * listeners are set in this binding. Between the two calls, the binding's only state is the
 * fragment reference in target, and unbind is allowed only once.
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
import com.obvitro.ui.view.PopAnimationOverlay;

// Generated code from Butter Knife. Do not modify!
public class RV_SlideShowFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; it is null once unbind has run.
   */
  private RV_SlideShowFragment target;

  /**
   * Every field is required. findRequiredView throws, naming the field, when an id is missing from
   * the layout.
   */
  public RV_SlideShowFragment_ViewBinding(final RV_SlideShowFragment target, View source) {
    // Kept for unbind. It is the only state this binding holds.
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.slideshow_view_pager, "field 'viewPager'");
    // castView throws, naming the field, if the view has a different type.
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
    // ChipsTextView and PopAnimationOverlay are view classes outside the platform, so the layout
    // must declare one of those classes, or a subclass, at these ids.
    target.caption = Utils.castView(view, R.id.slideshow_caption, "field 'caption'", ChipsTextView.class);
    view = Utils.findRequiredView(source, R.id.slideshow_footer, "field 'footer'");
    target.footer = Utils.castView(view, R.id.slideshow_footer, "field 'footer'", LinearLayout.class);
    // Of all the ids bound here, only this one lacks the slideshow_ prefix. It must still be
    // present in the layout passed as source.
    view = Utils.findRequiredView(source, R.id.comments_area, "field 'commentsArea'");
    target.commentsArea = Utils.castView(view, R.id.comments_area, "field 'commentsArea'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.slideshow_pop_overlay, "field 'slideshowPopOverlay'");
    target.slideshowPopOverlay = Utils.castView(view, R.id.slideshow_pop_overlay, "field 'slideshowPopOverlay'", PopAnimationOverlay.class);
  }

  /**
   * Called through the Unbinder in onDestroyView. Nulls all nine references so no destroyed
   * views stay reachable.
   */
  @Override public void unbind() {
    RV_SlideShowFragment target = this.target;
    // A repeated unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields, so the binding no longer refers to the fragment.
    this.target = null;
    target.viewPager = null;
    target.likersCommenters = null;
    target.likeButton = null;
    target.commentButton = null;
    target.openEditButton = null;
    target.caption = null;
    target.footer = null;
    target.commentsArea = null;
    target.slideshowPopOverlay = null;
  }
}
