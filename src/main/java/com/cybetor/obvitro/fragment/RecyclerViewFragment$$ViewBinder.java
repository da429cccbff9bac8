package com.cybetor.obvitro.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

// Generated code from Butter Knife. Do not modify!
public class RecyclerViewFragment$$ViewBinder<T extends com.cybetor.obvitro.fragment.RecyclerViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // recycler is required and binding fails without it; the other views are optional and stay
    // null when absent, matching their @Nullable fields.
    view = finder.findRequiredView(source, R.id.recycler, "field 'recycler'");
    target.recycler = finder.castView(view, R.id.recycler, "field 'recycler'");
    view = finder.findOptionalView(source, R.id.refresh, null);
    target.refresh = finder.castView(view, R.id.refresh, "field 'refresh'");
    view = finder.findOptionalView(source, R.id.extras_stub, null);
    target.extrasStub = finder.castView(view, R.id.extras_stub, "field 'extrasStub'");
    view = finder.findOptionalView(source, R.id.new_photos_stub, null);
    target.newPhotosStub = finder.castView(view, R.id.new_photos_stub, "field 'newPhotosStub'");
    view = finder.findOptionalView(source, R.id.toolbar_stub, null);
    target.toolbarStub = finder.castView(view, R.id.toolbar_stub, "field 'toolbarStub'");
  }

  @Override public void unbind(T target) {
    // Every field is cleared so the target keeps no view references after unbinding.
    target.recycler = null;
    target.refresh = null;
    target.extrasStub = null;
    target.newPhotosStub = null;
    target.toolbarStub = null;
  }
}
