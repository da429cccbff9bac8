/*
 * Binds RecyclerViewFragment's views from a view tree: the recycler is required, while the refresh
 * layout and the three view stubs are optional. unbind clears all five fields and the link to the
 * target, and it throws if it is called again.
 */
package com.cybetor.obvitro.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

// Generated code from Butter Knife. Do not modify!
public class RecyclerViewFragment_ViewBinding implements Unbinder {
  private RecyclerViewFragment target;

  public RecyclerViewFragment_ViewBinding(final RecyclerViewFragment target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.recycler, "field 'recycler'");
    target.recycler = Utils.castView(view, R.id.recycler, "field 'recycler'", RecyclerView.class);
    // Plain findViewById, not findRequiredView: a layout without this id leaves refresh null
    // instead of throwing, so code that uses it must check for null first.
    view = source.findViewById(R.id.refresh);
    target.refresh = Utils.castView(view, R.id.refresh, "field 'refresh'", SmarterSwipeRefreshLayout.class);
    // The three stubs follow the same rule: a layout may leave out any of them, and the matching
    // field then stays null. A view with the id but of another type still throws.
    view = source.findViewById(R.id.extras_stub);
    target.extrasStub = Utils.castView(view, R.id.extras_stub, "field 'extrasStub'", ViewStub.class);
    view = source.findViewById(R.id.new_photos_stub);
    target.newPhotosStub = Utils.castView(view, R.id.new_photos_stub, "field 'newPhotosStub'", ViewStub.class);
    view = source.findViewById(R.id.toolbar_stub);
    target.toolbarStub = Utils.castView(view, R.id.toolbar_stub, "field 'toolbarStub'", ViewStub.class);
  }

  @Override public void unbind() {
    RecyclerViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the link before the fields means a repeated unbind reaches the null check above and
    // throws.
    this.target = null;
    target.recycler = null;
    target.refresh = null;
    target.extrasStub = null;
    target.newPhotosStub = null;
    target.toolbarStub = null;
  }
}
