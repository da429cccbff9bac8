/*
 * Finds a row's title text and image in the source view and stores them on the RowHolder; unbind
 * nulls both once and throws if it is repeated.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.R;

public final class RowHolder_ViewBinding implements Unbinder {
  private RowHolder target;

  @UiThread
  public RowHolder_ViewBinding(RowHolder target, View source) {
    this.target = target;

    // Both ids resolve through the imported com.facebook.R, so the row layout must declare them
    // under that class's ids.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  public void unbind() {
    RowHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.image = null;
  }
}
