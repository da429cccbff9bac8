/*
 * Binds twelve of SlideShowDecorator's fields and puts one shared click listener, forwarding to
 * onClick, on eight views. Display-only views use findRequiredViewAsType, which finds and casts in
 * one call; clickable ones are found first so the same view can take both the cast and the
 * listener. unbind nulls the twelve fields and nothing else.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.PressStateImageView;
import com.obvitro.chips.ChipsTextView;

/**
 * Binds SlideShowDecorator's fields in the slideshow layout, whose toolbar already holds the
 * inflated photo_slideshow_header, and routes the clicks listed in its @OnClick to onClick.
 * Every view is required.
 */
public class SlideShowDecorator_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private SlideShowDecorator target;

  public SlideShowDecorator_ViewBinding(final SlideShowDecorator target, View source) {
    this.target = target;

    // One debouncing listener serves every clickable view, since all of them call onClick.
    DebouncingOnClickListener click = new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // p0 is the tapped view; it is the only thing that differs between the eight views that
        // share this call.
        target.onClick(p0);
      }
    };
    View view;
    view = Utils.findRequiredView(source, R.id.slideshow_open_edit_button, "field 'openEditButton' and method 'onClick'");
    target.openEditButton = Utils.castView(view, R.id.slideshow_open_edit_button, "field 'openEditButton'", ImageButton.class);
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.slideshow_like_button, "field 'likeButton' and method 'onClick'");
    target.likeButton = Utils.castView(view, R.id.slideshow_like_button, "field 'likeButton'", ImageButton.class);
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.slideshow_comment_button, "field 'commentButton' and method 'onClick'");
    target.commentButton = Utils.castView(view, R.id.slideshow_comment_button, "field 'commentButton'", ImageButton.class);
    view.setOnClickListener(click);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", PressStateImageView.class);
    view = Utils.findRequiredView(source, R.id.slideshow_footer, "field 'footer' and method 'onClick'");
    // footer and overlay are kept as plain View fields, so no cast is made and any view class fits
    // those ids.
    target.footer = view;
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.slideshow_caption_cropped, "field 'caption_cropped' and method 'onClick'");
    target.caption_cropped = Utils.castView(view, R.id.slideshow_caption_cropped, "field 'caption_cropped'", ChipsTextView.class);
    view.setOnClickListener(click);
    // caption_full gets no listener, unlike caption_cropped, so only the cropped caption forwards
    // taps through this binding.
    target.caption_full = Utils.findRequiredViewAsType(source, R.id.slideshow_caption_full, "field 'caption_full'", ChipsTextView.class);
    view = Utils.findRequiredView(source, R.id.slideshow_likers_commenters, "field 'likersCommenters' and method 'onClick'");
    target.likersCommenters = Utils.castView(view, R.id.slideshow_likers_commenters, "field 'likersCommenters'", TextView.class);
    view.setOnClickListener(click);
    view = Utils.findRequiredView(source, R.id.overlay, "field 'overlay' and method 'onClick'");
    target.overlay = view;
    view.setOnClickListener(click);
    // toolbar is found after slideshow_header, which it holds; each lookup searches all of source
    // on its own, so the order does not matter.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The header has no field; it is bound for its click only.
    view = Utils.findRequiredView(source, R.id.slideshow_header, "method 'onClick'");
    // The header shares the same listener, so onClick also receives taps on it.
    view.setOnClickListener(click);
  }

  /**
   * Clears the fields; the click listeners stay on the views.
   */
  @Override public void unbind() {
    SlideShowDecorator target = this.target;
    // A second unbind throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // subtitle, title, avatar, caption_full and toolbar are cleared too, although they had no
    // listener.
    target.openEditButton = null;
    target.likeButton = null;
    target.commentButton = null;
    target.subtitle = null;
    target.title = null;
    target.avatar = null;
    target.footer = null;
    target.caption_cropped = null;
    target.caption_full = null;
    target.likersCommenters = null;
    target.overlay = null;
    target.toolbar = null;
  }
}
