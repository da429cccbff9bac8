package com.cybetor.obvitro.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.ui.view.PopAnimationOverlay;

// Generated code from Butter Knife. Do not modify!
public class RV_SlideShowFragment$$ViewInjector<T extends com.cybetor.obvitro.fragment.RV_SlideShowFragment> implements ButterKnife.Injector<T> {
  /**
   * Every field is required. findRequiredView throws, naming the field, when an id is missing from
   * the layout.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.slideshow_view_pager, "field 'viewPager'");
    // castView throws, naming the field, if the view has a different type.
    target.viewPager = (ViewPager) finder.castView(view, R.id.slideshow_view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.slideshow_likers_commenters, "field 'likersCommenters'");
    target.likersCommenters = (TextView) finder.castView(view, R.id.slideshow_likers_commenters, "field 'likersCommenters'");
    view = finder.findRequiredView(source, R.id.slideshow_like_button, "field 'likeButton'");
    target.likeButton = (ImageButton) finder.castView(view, R.id.slideshow_like_button, "field 'likeButton'");
    view = finder.findRequiredView(source, R.id.slideshow_comment_button, "field 'commentButton'");
    target.commentButton = (ImageButton) finder.castView(view, R.id.slideshow_comment_button, "field 'commentButton'");
    view = finder.findRequiredView(source, R.id.slideshow_open_edit_button, "field 'openEditButton'");
    target.openEditButton = (ImageButton) finder.castView(view, R.id.slideshow_open_edit_button, "field 'openEditButton'");
    view = finder.findRequiredView(source, R.id.slideshow_caption, "field 'caption'");
    target.caption = (ChipsTextView) finder.castView(view, R.id.slideshow_caption, "field 'caption'");
    view = finder.findRequiredView(source, R.id.slideshow_footer, "field 'footer'");
    target.footer = (LinearLayout) finder.castView(view, R.id.slideshow_footer, "field 'footer'");
    view = finder.findRequiredView(source, R.id.comments_area, "field 'commentsArea'");
    target.commentsArea = (FrameLayout) finder.castView(view, R.id.comments_area, "field 'commentsArea'");
    view = finder.findRequiredView(source, R.id.slideshow_pop_overlay, "field 'slideshowPopOverlay'");
    target.slideshowPopOverlay = (PopAnimationOverlay) finder.castView(view, R.id.slideshow_pop_overlay, "field 'slideshowPopOverlay'");
  }

  /**
   * Called through ButterKnife.reset in onDestroyView. Nulls all nine references so no destroyed
   * views stay reachable.
   */
  @Override public void reset(T target) {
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
