package com.cybetor.obvitro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.fragment.decorator.NoTopPaddingDecorator;
import com.cybetor.obvitro.toolbar.SimpleToolbarHandler;
import com.cybetor.obvitro.toolbar.ToolbarHandler;

/**
 * This {@link ActionBarFragment} is a {@link com.cybetor.obvitro.fragment.DecoratedFragment} that 
 * allows to provide a {@link com.cybetor.obvitro.toolbar.ToolbarHandler} to the 
 * {@link com.cybetor.obvitro.activity.ToolbarActivity} that manages the toolbar.
 *
 * If this {@link ActionBarFragment} is the top level fragment, it itself will query the
 * {@link com.cybetor.obvitro.toolbar.ToolbarHandler}-
 * {@link com.cybetor.obvitro.fragment.decorator.Decorator}
 * and send the event to its parent {@link android.app.Activity}.
 * Whenever any changes affect the {@link com.cybetor.obvitro.toolbar.ToolbarHandler},
 * {@link #notifyToolBarChanged()} must be called to inform the {@link com.cybetor.obvitro.activity.ToolbarActivity}
 * of the changes.
 */
public abstract class ActionBarFragment extends DecoratedFragment {

    /**
     * Created on the first getToolbarHandler call, then kept for the life of this instance.
     */
    ToolbarHandler lazyToolbarHandler;

    public ToolbarHandler getToolbarHandler() {
        // A decorator's ToolbarInstigator supplies the handler when present. Otherwise a
        // SimpleToolbarHandler is built from the fragment arguments.
        if (lazyToolbarHandler == null) {
            final Decorator.ToolbarInstigator toolbarInstigator = decorators().toolbarInstigator();
            lazyToolbarHandler = toolbarInstigator == null ? new SimpleToolbarHandler(getArguments())
                    : toolbarInstigator.getToolbarHandler(this);
        }
        return lazyToolbarHandler;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A top-level view is pushed below the toolbar by its height, unless a
            // NoTopPaddingDecorator opts out. The layout params must be margin params.
            if (isTopLevelFragment() && !decorators().hasType(NoTopPaddingDecorator.class)) {
                ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin =
                        getResources().getDimensionPixelSize(R.dimen.toolbar_size);
            }
        } catch (NullPointerException e) { // dont know how this did occur but happened
        }
    }

    /**
     * This method is called whenever the {@link ActionBarFragment} gets restored.
     * This is called for instance when the {@link com.cybetor.obvitro.activity.ToolbarActivity} pops a child.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isTopLevelFragment()) {
            // The activity receives the handler through the bus and applies it to the toolbar.
            BusService.get(getActivity()).post(getToolbarHandler());
        }
    }

    /**
     * This method is called whenever the {@link ActionBarFragment} will be hidden soon.
     * This context is either hidden due some configuration change that causes the activity
     * to get paused, or due to a child being added on top.
     */
    @Override
    public void onPause() {
        if (isTopLevelFragment()) {
            // Detached before super.onPause, while this fragment is still the active top level.
            getToolbarHandler().detach();
        }
        super.onPause();
    }

    /**
     * Call this whenever some field in toolbar Handler change and you want
     * that to be reflected in the activities toolbar.
     */
    public void notifyToolBarChanged() {
        // When not resumed nothing is posted, because onResume posts the handler anyway.
        if (isResumed() && isTopLevelFragment()) {
            BusService.get(getActivity()).post(getToolbarHandler());
        }
    }

    /**
     * Binds this fragment to its toolbar handler while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        getToolbarHandler().fragment = this;
    }

    /**
     * Clears the handler's reference to this fragment so that neither the fragment
     * nor its activity are kept after the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        getToolbarHandler().fragment = null;
    }
}
