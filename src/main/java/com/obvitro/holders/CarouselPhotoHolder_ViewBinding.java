/*
 * Looks up the views of a photo carousel card inside a source view, stores them in a
 * CarouselPhotoHolder's fields, and wires three click targets to its handlers; unbind later
 * reverses both steps. The constructor needs a fully inflated source, because each lookup throws
 * if its id is absent or has the wrong type. The likers text and the like button both call
 * onTapLike, so a tap on either has the same effect, while the header user area calls onTapUser.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.AdvImageView;

public final class CarouselPhotoHolder_ViewBinding implements Unbinder {
  private CarouselPhotoHolder target;

  private View view7f0d00cb;

  private View view7f0d00d0;

  private View view7f0d00cc;

  @UiThread
  public CarouselPhotoHolder_ViewBinding(final CarouselPhotoHolder target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.card_header_title, "field 'title'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.imageViewContainer = Utils.findRequiredView(source, R.id.image_view_container, "field 'imageViewContainer'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", AdvImageView.class);
    view = Utils.findRequiredView(source, R.id.card_photo_likers, "field 'photoLikers' and method 'onTapLike'");
    target.photoLikers = Utils.castView(view, R.id.card_photo_likers, "field 'photoLikers'", TextView.class);
    view7f0d00cb = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still pending,
    // so a fast double tap reaches onTapLike only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapLike(p0);
      }
    });
    target.space = Utils.findRequiredView(source, R.id.space, "field 'space'");
    view = Utils.findRequiredView(source, R.id.card_photo_like_button, "field 'like' and method 'onTapLike'");
    target.like = Utils.castView(view, R.id.card_photo_like_button, "field 'like'", ImageButton.class);
    view7f0d00d0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapLike(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_header_user, "method 'onTapUser'");
    view7f0d00cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapUser(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CarouselPhotoHolder target = this.target;
    // Clearing target before the fields makes a second unbind throw here instead of touching
    // fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.avatar = null;
    target.imageViewContainer = null;
    target.imageView = null;
    target.photoLikers = null;
    target.space = null;
    target.like = null;

    // Removing the listeners drops the anonymous classes' reference to the holder, so a view that
    // outlives the binding cannot call into it.
    view7f0d00cb.setOnClickListener(null);
    view7f0d00cb = null;
    view7f0d00d0.setOnClickListener(null);
    view7f0d00d0 = null;
    view7f0d00cc.setOnClickListener(null);
    view7f0d00cc = null;
  }
}
