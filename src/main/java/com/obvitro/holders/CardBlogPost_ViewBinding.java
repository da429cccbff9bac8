/*
 * Adds the photo click binding for CardBlogPost on top of CardContent's bindings, calling
 * onCardTap through a debouncing listener. unbind() removes that listener before the base unbind
 * runs.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class CardBlogPost_ViewBinding extends CardContent_ViewBinding {
  private CardBlogPost target;

  private View photoView;

  @UiThread
  public CardBlogPost_ViewBinding(final CardBlogPost target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Only the click method is bound here; this class assigns no field on the holder.
    view = Utils.findRequiredView(source, R.id.card_photo, "method 'onCardTap'");
    photoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardTap(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Throws on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    photoView.setOnClickListener(null);
    photoView = null;

    // The base unbind runs after this class has dropped its listener.
    super.unbind();
  }
}
