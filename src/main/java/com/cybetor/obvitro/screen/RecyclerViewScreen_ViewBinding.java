/*
 * Binds a RecyclerViewScreen to its inflated layout: the constructor finds the recycler and the
 * refresh layout under the source view and sets them on the screen, and unbind drops them again. A
 * binding can be unbound once; a second unbind throws.
 */
package com.cybetor.obvitro.screen;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;

public class RecyclerViewScreen_ViewBinding implements Unbinder {
    private RecyclerViewScreen target;

    public RecyclerViewScreen_ViewBinding(final RecyclerViewScreen target, View source) {
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.recycler, "field 'recycler'");
        target.recycler = Utils.castView(view, R.id.recycler, "field 'recycler'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.refresh, "field 'refresh'");
        target.refresh = Utils.castView(view, R.id.refresh, "field 'refresh'", SmarterSwipeRefreshLayout.class);
    }

    @Override public void unbind() {
        RecyclerViewScreen target = this.target;
        // A null target marks a binding that was already unbound, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.recycler = null;
        target.refresh = null;
    }
}
