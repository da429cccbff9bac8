/*
 * Binds the CardContent subtitle, category and photo views from the source layout by id. Each
 * lookup throws if the view is missing or of the wrong type, so every layout used with CardContent
 * must provide all three ids. unbind clears the three fields and throws on a second call, because
 * the target reference is already null.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class CardContent_ViewBinding implements Unbinder {
  private CardContent target;

  @UiThread
  public CardContent_ViewBinding(CardContent target, View source) {
    this.target = target;

    target.subtitle = Utils.findRequiredViewAsType(source, R.id.card_header_subtitle, "field 'subtitle'", TextView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.card_header_category, "field 'category'", TextView.class);
    target.photo = Utils.findRequiredViewAsType(source, R.id.card_photo, "field 'photo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CardContent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subtitle = null;
    target.category = null;
    target.photo = null;
  }
}
