package com.cybetor.obvitro.screen;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

/**
 * Both ids must exist in the inflated layout, because findRequiredView fails when a view is
 * missing.
 */
public class RecyclerViewScreen$$ViewBinder<T extends com.cybetor.obvitro.screen.RecyclerViewScreen> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler, "field 'recycler'");
        target.recycler = (RecyclerView) finder.castView(view, R.id.recycler, "field 'recycler'");
        view = finder.findRequiredView(source, R.id.refresh, "field 'refresh'");
        target.refresh = (SmarterSwipeRefreshLayout) finder.castView(view, R.id.refresh, "field 'refresh'");
    }

    @Override
    public void unbind(T target) {
        // After unbind, both fields are null until the next bind.
        target.recycler = null;
        target.refresh = null;
    }
}
