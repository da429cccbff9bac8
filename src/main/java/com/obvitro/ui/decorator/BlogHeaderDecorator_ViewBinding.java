/*
 * Wires six views of a blog header layout into the fields of a BlogHeaderDecorator and clears them
 * again. The constructor looks up each view by id under source and fails if one is missing or is
 * not of the expected type. unbind nulls the same fields and can run only once.
 */
package com.obvitro.ui.decorator;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class BlogHeaderDecorator_ViewBinding implements Unbinder {
  private BlogHeaderDecorator target;

  @UiThread
  public BlogHeaderDecorator_ViewBinding(BlogHeaderDecorator target, View source) {
    this.target = target;

    target.backdrop = Utils.findRequiredViewAsType(source, R.id.backdrop, "field 'backdrop'", ImageView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.mission_time, "field 'time'", TextView.class);
    target.photos = Utils.findRequiredViewAsType(source, R.id.mission_photos, "field 'photos'", TextView.class);
    target.category = Utils.findRequiredViewAsType(source, R.id.category, "field 'category'", TextView.class);
    // The title id is read from butterknife's R class, while the other ids come from the app's R.
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlogHeaderDecorator target = this.target;
    // A second call throws because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backdrop = null;
    target.time = null;
    target.photos = null;
    target.category = null;
    target.title = null;
    target.subtitle = null;
  }
}
