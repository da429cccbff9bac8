/*
 * Holds the target and both button views so unbind can detach the listeners later; creating it
 * binds the buttons, and unbind clears the bindings and may run only once.
 */
package com.obvitro.ui.decorator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * Binds the "not now" button to onNotNowClicked and the upload button to onUploadClicked through
 * debouncing listeners.
 */
public class UploadFirstPhotoDecorator_ViewBinding implements Unbinder {
  private UploadFirstPhotoDecorator target;

  private View btnNotNow;

  private View btnConnect;

  @UiThread
  public UploadFirstPhotoDecorator_ViewBinding(final UploadFirstPhotoDecorator target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout; the text names the bound
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.btnNotNow, "method 'onNotNowClicked'");
    btnNotNow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotNowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnConnect, "method 'onUploadClicked'");
    btnConnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnNotNow.setOnClickListener(null);
    btnNotNow = null;
    btnConnect.setOnClickListener(null);
    btnConnect = null;
  }
}
