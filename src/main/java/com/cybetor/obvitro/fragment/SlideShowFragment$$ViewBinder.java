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

public class SlideShowFragment$$ViewBinder<T extends SlideShowFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required. A missing id throws with the quoted field description in its
    // message, and castView fails the same way when the view has the wrong type.
    view = finder.findRequiredView(source, R.id.slideshow_view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.slideshow_view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.slideshow_likers_commenters, "field 'likersCommenters'");
    target.likersCommenters = finder.castView(view, R.id.slideshow_likers_commenters, "field 'likersCommenters'");
    view = finder.findRequiredView(source, R.id.slideshow_like_button, "field 'likeButton'");
    target.likeButton = finder.castView(view, R.id.slideshow_like_button, "field 'likeButton'");
    view = finder.findRequiredView(source, R.id.slideshow_comment_button, "field 'commentButton'");
    target.commentButton = finder.castView(view, R.id.slideshow_comment_button, "field 'commentButton'");
    view = finder.findRequiredView(source, R.id.slideshow_open_edit_button, "field 'openEditButton'");
    target.openEditButton = finder.castView(view, R.id.slideshow_open_edit_button, "field 'openEditButton'");
    view = finder.findRequiredView(source, R.id.slideshow_caption, "field 'caption'");
    target.caption = finder.castView(view, R.id.slideshow_caption, "field 'caption'");
    view = finder.findRequiredView(source, R.id.slideshow_footer, "field 'footer'");
    target.footer = finder.castView(view, R.id.slideshow_footer, "field 'footer'");
    view = finder.findRequiredView(source, R.id.comments_area, "field 'commentsArea'");
    target.commentsArea = finder.castView(view, R.id.comments_area, "field 'commentsArea'");
  }

  @Override
  public void unbind(T target) {
    // Clears every field that bind set, so the fragment holds no views after ButterKnife.unbind.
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
