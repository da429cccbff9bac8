package com.obvitro.ui.decorator;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

/**
 * Both views are optional. An id missing from the layout leaves its field null instead of failing.
 */
public class MissionDetailsDecorator$$ViewBinder<T extends MissionDetailsDecorator> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findOptionalView(source, R.id.refresh, null);
    target.refresh = (SmarterSwipeRefreshLayout) finder.castView(view, R.id.refresh, "field 'refresh'");
    view = (View) finder.findOptionalView(source, R.id.recycler, null);
    target.recycler = (RecyclerView) finder.castView(view, R.id.recycler, "field 'recycler'");
  }

  /**
   * Clears both fields so the target keeps no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.refresh = null;
    target.recycler = null;
  }
}
