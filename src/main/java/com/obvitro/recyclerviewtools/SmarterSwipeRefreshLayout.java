package com.obvitro.recyclerviewtools;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A SwipeRefreshLayout that finds its list even when the list sits deeper in its child
 * (stubs, frames), or is given one (setTarget, e.g. the current page of a pager), so a pull only
 * refreshes when that list is at its top.
 */
public class SmarterSwipeRefreshLayout extends SwipeRefreshLayout {

    public SmarterSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SmarterSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View target;

    public void setTarget(View target) {
        this.target = target;
    }

    @Override
    public boolean canChildScrollUp() {
        if (target != null) return target.canScrollVertically(-1);
        RecyclerView list = findList(this);
        return list != null ? list.canScrollVertically(-1) : super.canChildScrollUp();
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView list = findList(group.getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }
}
