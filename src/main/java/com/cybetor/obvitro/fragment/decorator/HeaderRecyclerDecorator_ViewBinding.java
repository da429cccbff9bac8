package com.cybetor.obvitro.fragment.decorator;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

/**
 * Default view binder.
 */
public class HeaderRecyclerDecorator_ViewBinding implements Unbinder {
    private HeaderRecyclerDecorator target;

    /**
     * Every field uses findRequiredView, so all five ids must exist in the layout from
     * getLayoutId, or binding fails. The order of lookups does not matter.
     */
    public HeaderRecyclerDecorator_ViewBinding(final HeaderRecyclerDecorator target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.collapsing, "field 'collapsing'");
        target.collapsing = Utils.castView(view, R.id.collapsing, "field 'collapsing'", CollapsingToolbarLayout.class);

        view = Utils.findRequiredView(source, R.id.appbar, "field 'appbar'");
        target.appbar = Utils.castView(view, R.id.appbar, "field 'appbar'", AppBarLayout.class);

        view = Utils.findRequiredView(source, R.id.coordinator, "field 'coordinator'");
        target.coordinator = Utils.castView(view, R.id.coordinator, "field 'coordinator'", CoordinatorLayout.class);

        view = Utils.findRequiredView(source, R.id.recycler, "field 'recycler'");
        target.recycler = Utils.castView(view, R.id.recycler, "field 'recycler'", RecyclerView.class);

        view = Utils.findRequiredView(source, R.id.refresh, "field 'refresh'");
        target.refresh = Utils.castView(view, R.id.refresh, "field 'refresh'", SmarterSwipeRefreshLayout.class);
    }

    /**
     * Runs through the Unbinder in onDestroyView. After it, all five fields are null until
     * the next bind.
     */
    @Override public void unbind() {
        HeaderRecyclerDecorator target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.collapsing = null;
        target.appbar = null;
        target.coordinator = null;
        target.recycler = null;
        target.refresh = null;
    }
}
