/*
 * Supplies the layout for a recycler screen with a collapsing header and, when another decorator
 * on the same fragment provides header content, inflates that content into the collapsing toolbar.
 * On view creation it binds the views and looks up the first HeaderInstigator among the fragment's
 * decorators. If one exists, it makes the status bar translucent, inflates that instigator's
 * header layout into the collapsing layout and hands the collapsing layout and app bar back to it.
 * Titles from onNewTitle are put on the collapsing layout, then a helper waits for the next draw
 * pass and asks for a fresh layout after a delay.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;
import com.obvitro.ui.util.WindowFlags;

import java.lang.ref.WeakReference;

public class HeaderRecyclerDecorator extends Decorator implements Decorator.LayoutIdInstigator,
        Decorator.TitleDecorator {
    @BindView(R.id.coordinator) CoordinatorLayout coordinator;
    @BindView(R.id.collapsing) CollapsingToolbarLayout collapsing;
    @BindView(R.id.appbar) AppBarLayout appbar;
    @BindView(R.id.recycler) RecyclerView recycler;
    @BindView(R.id.refresh) SmarterSwipeRefreshLayout refresh;
    private Unbinder unbinder;
    /**
     * Set in onCreate and cleared in onDestroy; onViewCreated reads it to reach the sibling
     * decorators and the activity window, so it must run between those two calls.
     */
    private DecoratedFragment fragment;

    @Override public int getLayoutId() {
        return R.layout.screen_recycler_view_with_header;
    }

    @Override public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        super.onCreate(fragment, savedInstanceState);
        // The cast means this decorator only works on a DecoratedFragment; any other fragment
        // throws ClassCastException here.
        this.fragment = (DecoratedFragment) fragment;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        this.fragment = null;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding comes first so that collapsing and appbar are set before the header is inflated
        // into them and passed on.
        unbinder = ButterKnife.bind(this, view);
        HeaderInstigator headerInstigator = (HeaderInstigator) fragment.decorators().getFirstDecoratorOfType(
                HeaderInstigator.class);
        if (headerInstigator != null) {
            WindowFlags.setTranslucentStatusBar(fragment.getActivity().getWindow());
            int layoutId = headerInstigator.getHeaderViewLayoutId();
            // attachToRoot is true, so the header views become children of the collapsing layout,
            // which is what onHeaderCreated then receives.
            LayoutInflater.from(view.getContext()).inflate(layoutId, collapsing, true);
            headerInstigator.onHeaderCreated(collapsing, appbar);

            // The parameter is reused for the toolbar lookup; the toolbar is made transparent only
            // when a header exists, and a layout without a toolbar is skipped.
            view = view.findViewById(R.id.toolbar);
            if(view != null) {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override public void onDestroyView() {
       // Releases the bindings made in onViewCreated, which must have run first or unbinder is
       // null.
       unbinder.unbind();
    }

    @Override public void onNewTitle(CharSequence title) {
        collapsing.setTitle(title);
        // The helper registers itself with the layout's view tree observer in its constructor, so
        // no reference is kept here.
        new SloppyChris(collapsing);
    }

    /**
     * Waits for the first pre-draw after creation, unregisters itself, and 600 ms later asks the
     * layout to measure and lay out again. The layout is held weakly, so both callbacks do nothing
     * once it has been collected.
     */
    private static class SloppyChris implements ViewTreeObserver.OnPreDrawListener, Runnable {
        private final WeakReference<CollapsingToolbarLayout> weakLayout;
        public SloppyChris(CollapsingToolbarLayout layout) {
            weakLayout = new WeakReference<CollapsingToolbarLayout>(layout);
            layout.getViewTreeObserver().addOnPreDrawListener(this);
        }

        @Override public boolean onPreDraw() {
            CollapsingToolbarLayout layout = weakLayout.get();
            if (layout != null) {
                layout.getViewTreeObserver().removeOnPreDrawListener(this);
                // Removal comes before posting, so each helper schedules a single delayed request
                // rather than one per frame.
                layout.postDelayed(this, 600);
            }
            // Returning true lets the current draw go ahead unchanged.
            return true;
        }

        @Override public void run() {
            CollapsingToolbarLayout layout = weakLayout.get();
            if (layout != null) {
                layout.requestLayout();
            }
        }
    }
}
