/*
 * Looks up the blog card's views in source by id, stores them in the holder's fields, and routes
 * photo clicks to onCardTap through a debouncing listener. unbind() clears those fields and the
 * click listener; photoView is kept only so the listener can be removed. A missing view makes the
 * constructor throw.
 */
package com.obvitro.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class BlogCardHolder_ViewBinding implements Unbinder {
  private BlogCardHolder target;

  private View photoView;

  @UiThread
  public BlogCardHolder_ViewBinding(final BlogCardHolder target, View source) {
    this.target = target;

    target.subtitle = Utils.findRequiredViewAsType(source, R.id.card_header_subtitle, "field 'subtitle'", TextView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.card_header_category, "field 'category'", TextView.class);
    View view;
    // findRequiredView throws if card_photo is absent. The description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.card_photo, "field 'photo' and method 'onCardTap'");
    // castView checks that the found view is an ImageView before it is stored in target.photo.
    target.photo = Utils.castView(view, R.id.card_photo, "field 'photo'", ImageView.class);
    photoView = view;
    // The listener calls onCardTap on the holder captured here, so it keeps target reachable until
    // unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardTap(p0);
      }
    });
    target.draftLabel = Utils.findRequiredView(source, R.id.card_draft_label, "field 'draftLabel'");
  }

  @CallSuper
  @Override
  public void unbind() {
    BlogCardHolder target = this.target;
    // Throws on a second unbind, so each binding is cleared once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subtitle = null;
    target.category = null;
    target.photo = null;
    target.draftLabel = null;

    // Removing the listener drops its reference to the holder.
    photoView.setOnClickListener(null);
    photoView = null;
  }
}
