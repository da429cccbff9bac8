package com.cybetor.obvitro.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybetor.obvitro.R;

/**
 * Assigns the bound views to the fragment's fields and routes taps on the submit area to
 * onSubmitClick.
 */
public class InstagramPhotoGridFrag$$ViewBinder<T extends com.cybetor.obvitro.fragment.InstagramPhotoGridFrag> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.recycler, "field 'recycler'");
    target.recycler = finder.castView(view, R.id.recycler, "field 'recycler'");
    view = finder.findRequiredView(source, R.id.submit_area, "field 'submit' and method 'onSubmitClick'");
    target.submit = finder.castView(view, R.id.submit_area, "field 'submit'");
    // The debouncing listener drops rapid repeat taps, so one burst of clicks starts at most one
    // import.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSubmitClick(p0);
        }
      });
  }

  /**
   * Clears the view fields so the fragment keeps no views after unbind.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.recycler = null;
    target.submit = null;
  }
}
