package com.cybetor.obvitro.fragment.decorator;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

/**
 * Default view binder.
 */
public class HeaderRecyclerDecorator$$ViewBinder<T extends com.cybetor.obvitro.fragment.decorator.HeaderRecyclerDecorator> implements ButterKnife.ViewBinder<T> {
    /**
     * Every field uses findRequiredView, so all five ids must exist in the layout from
     * getLayoutId, or binding fails. The order of lookups does not matter.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.collapsing, "field 'collapsing'");
        target.collapsing = finder.<CollapsingToolbarLayout>castView(view, R.id.collapsing, "field 'collapsing'");

        view = finder.findRequiredView(source, R.id.appbar, "field 'appbar'");
        target.appbar = finder.<AppBarLayout>castView(view, R.id.appbar, "field 'appbar'");

        view = finder.findRequiredView(source, R.id.coordinator, "field 'coordinator'");
        target.coordinator = finder.<CoordinatorLayout>castView(view, R.id.coordinator, "field 'coordinator'");

        view = finder.findRequiredView(source, R.id.recycler, "field 'recycler'");
        target.recycler = finder.<RecyclerView>castView(view, R.id.recycler, "field 'recycler'");

        view = finder.findRequiredView(source, R.id.refresh, "field 'refresh'");
        target.refresh = finder.<SmarterSwipeRefreshLayout>castView(view, R.id.refresh, "field 'refresh'");
    }

    /**
     * Runs through ButterKnife.unbind in onDestroyView. After it, all five fields are null until
     * the next bind.
     */
    @Override
    public void unbind(T target) {
        target.collapsing = null;
        target.appbar = null;
        target.coordinator = null;
        target.recycler = null;
        target.refresh = null;
    }
}
