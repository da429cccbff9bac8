/*
 * Looks up the refresh layout and recycler by id in the source view and sets them on a
 * MissionDetailsDecorator's fields; unbind clears both fields.
 */
package com.obvitro.ui.decorator;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

public class MissionDetailsDecorator_ViewBinding implements Unbinder {
  private MissionDetailsDecorator target;

  public MissionDetailsDecorator_ViewBinding(final MissionDetailsDecorator target, View source) {
    this.target = target;
    View view;
    view = source.findViewById(R.id.refresh);
    // castView fails with an error naming the field when the view found is not of the expected
    // type.
    target.refresh = Utils.castView(view, R.id.refresh, "field 'refresh'", SmarterSwipeRefreshLayout.class);
    view = source.findViewById(R.id.recycler);
    target.recycler = Utils.castView(view, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override public void unbind() {
    MissionDetailsDecorator target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.refresh = null;
    target.recycler = null;
  }
}
