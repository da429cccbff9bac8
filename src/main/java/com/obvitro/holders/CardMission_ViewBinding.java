/*
 * Binds CardMission's author and prize text views and its card_photo click on top of the
 * CardContent bindings. unbind clears the fields and the listener, then hands off to the parent
 * binding.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class CardMission_ViewBinding extends CardContent_ViewBinding {
  private CardMission target;

  private View view2131296399;

  @UiThread
  public CardMission_ViewBinding(final CardMission target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Both fields are required and cast to TextView; a missing id or a wrong view type throws.
    target.author = Utils.findRequiredViewAsType(source, R.id.card_mission_author, "field 'author'", TextView.class);
    target.prize = Utils.findRequiredViewAsType(source, R.id.card_mission_prize, "field 'prize'", TextView.class);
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
    // The target is copied to a local so this.target can be cleared first while its fields are
    // still nulled below.
    CardMission target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.author = null;
    target.prize = null;

    view2131296399.setOnClickListener(null);
    view2131296399 = null;

    // The parent binding is released last, after the subclass's references.
    super.unbind();
  }
}
