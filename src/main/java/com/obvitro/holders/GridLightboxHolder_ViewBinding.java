/*
 * Binds a lightbox grid cell by finding its image and title views in the source and storing them
 * on the GridLightboxHolder; unbind nulls both and throws if it is called a second time.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.AdvImageView;

public final class GridLightboxHolder_ViewBinding implements Unbinder {
  private GridLightboxHolder target;

  @UiThread
  public GridLightboxHolder_ViewBinding(GridLightboxHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", AdvImageView.class);
    // The title id comes from com.facebook.R rather than the app's R, so the layout must use that
    // id for this lookup to succeed.
    target.title = Utils.findRequiredViewAsType(source, com.facebook.R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    GridLightboxHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.title = null;
  }
}
