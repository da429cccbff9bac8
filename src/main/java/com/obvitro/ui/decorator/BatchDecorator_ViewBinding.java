/*
 * Fills a BatchDecorator's refresh and recycler fields from a view, and clears them again on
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
 * Binds the optional refresh layout and recycler of a BatchDecorator; a missing id leaves its
 * field null.
 */
public class BatchDecorator_ViewBinding implements Unbinder {
  private BatchDecorator target;

  @UiThread
  public BatchDecorator_ViewBinding(BatchDecorator target, View source) {
    this.target = target;

    // A view found under the id but of another type makes ButterKnife throw instead of returning
    // null.
    target.refresh = Utils.findOptionalViewAsType(source, R.id.refresh, "field 'refresh'", SmarterSwipeRefreshLayout.class);
    target.recycler = Utils.findOptionalViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BatchDecorator target = this.target;
    // target doubles as the bound flag: a second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the decorator's references to the views.
    target.refresh = null;
    target.recycler = null;
  }
}
