/*
 * Finds the single image view of a square photo grid cell, throwing if it is absent or not an
 * AdvImageView, and stores it on the GridSquarePhotoHolder; unbind clears it and fails on a second
 * call.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.AdvImageView;

public final class GridSquarePhotoHolder_ViewBinding implements Unbinder {
  private GridSquarePhotoHolder target;

  @UiThread
  public GridSquarePhotoHolder_ViewBinding(GridSquarePhotoHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", AdvImageView.class);
  }

  @Override
  public void unbind() {
    GridSquarePhotoHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
