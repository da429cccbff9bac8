package com.cybetor.obvitro;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.cybetor.obvitro.widgets.CameraLayout;

/**
 * Binds the toolbar, content and camera views onto the activity fields, after the BaseActivity
 * bindings.
 */
public class MainActionBarActivity$$ViewBinder<T extends com.cybetor.obvitro.MainActionBarActivity> extends com.cybetor.obvitro.BaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws if the id is absent, so every layout returned by layoutId() must
    // contain all three views.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = (FrameLayout) finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.screen_layout_camera_layout, "field 'cameraLayout'");
    target.cameraLayout = (CameraLayout) finder.castView(view, R.id.screen_layout_camera_layout, "field 'cameraLayout'");
  }

  /**
   * Drops the view references so they are not held after unbinding.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.toolbar = null;
    target.content = null;
    target.cameraLayout = null;
  }
}
