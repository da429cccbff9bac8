/*
 * Each view is looked up by id in the source view and cast to its field's type; the quoted field
 * name labels the error if a view is missing or has another type.
 */
package com.cybetor.obvitro;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.widgets.CameraLayout;

/**
 * Binds the toolbar, content and camera views onto the activity fields.
 */
public class MainActionBarActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which also serves as the record that the bindings
   * were cleared.
   */
  private MainActionBarActivity target;

  public MainActionBarActivity_ViewBinding(final MainActionBarActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.content = Utils.castView(view, R.id.content, "field 'content'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.screen_layout_camera_layout, "field 'cameraLayout'");
    target.cameraLayout = Utils.castView(view, R.id.screen_layout_camera_layout, "field 'cameraLayout'", CameraLayout.class);
  }

  @Override public void unbind() {
    MainActionBarActivity target = this.target;
    // A second unbind finds target null and throws, so each binding can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.content = null;
    target.cameraLayout = null;
  }
}
