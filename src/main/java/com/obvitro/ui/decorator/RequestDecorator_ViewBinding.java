/*
 * Binds a RequestDecorator's list and refresh layout from the screen view, and clears them on
 * unbind.
 */
package com.obvitro.ui.decorator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

/**
 * Binds the optional recycler and refresh layout of a RequestDecorator; a missing id leaves its
 * field null.
 */
public class RequestDecorator_ViewBinding implements Unbinder {
  private RequestDecorator target;

  @UiThread
  public RequestDecorator_ViewBinding(RequestDecorator target, View source) {
    this.target = target;

    // An optional lookup: a missing id gives null, but a view of another type under that id still
    // throws.
    target.recycler = Utils.findOptionalViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.refresh = Utils.findOptionalViewAsType(source, R.id.refresh, "field 'refresh'", SmarterSwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RequestDecorator target = this.target;
    // Unbinding twice throws, because this.target is set to null right after the check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, the decorator holds no views of the dropped screen.
    target.recycler = null;
    target.refresh = null;
  }
}
