/*
 * Butter Knife binding that looks up the RecyclerView under the source view, assigns it to the
 * target's recycler field, and clears that field on unbind.
 */
package com.obvitro.ui.decorator;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public final class VTORestorePositionDecorator_ViewBinding implements Unbinder {
  private VTORestorePositionDecorator target;

  @UiThread
  public VTORestorePositionDecorator_ViewBinding(VTORestorePositionDecorator target,
      View source) {
    this.target = target;

    // Throws if the layout has no view with this id or it is not a RecyclerView.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VTORestorePositionDecorator target = this.target;
    // Only the first unbind succeeds; later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycler = null;
  }
}
