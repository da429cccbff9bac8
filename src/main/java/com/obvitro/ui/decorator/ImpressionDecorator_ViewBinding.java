/*
 * Butter Knife binding that sets the target's recycler field to the RecyclerView found under the
 * source view and nulls it again on unbind.
 */
package com.obvitro.ui.decorator;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public final class ImpressionDecorator_ViewBinding implements Unbinder {
  private ImpressionDecorator target;

  @UiThread
  public ImpressionDecorator_ViewBinding(ImpressionDecorator target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ImpressionDecorator target = this.target;
    // A repeated unbind throws, since the first call cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
