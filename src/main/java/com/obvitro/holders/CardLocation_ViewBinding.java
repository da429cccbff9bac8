/*
 * Adds the card_photo click binding for CardLocation on top of CardContent_ViewBinding, which
 * binds the inherited fields. On unbind it clears its own listener before calling super.unbind.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class CardLocation_ViewBinding extends CardContent_ViewBinding {
  private CardLocation target;

  private View view2131296399;

  @UiThread
  public CardLocation_ViewBinding(final CardLocation target, View source) {
    // The parent binding runs first, so the shared CardContent views are in place before this
    // subclass attaches its listener.
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.card_photo, "method 'onCardTap'");
    view2131296399 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCardTap(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Each subclass binding keeps its own target reference, so a second unbind throws here before
    // super.unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296399.setOnClickListener(null);
    view2131296399 = null;

    // Called last, so the base bindings are released after this subclass's listener.
    super.unbind();
  }
}
