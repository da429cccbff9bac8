package com.obvitro.util;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvitro.recyclerviewtools.adapter.WrapAdapter;

/**
 * A list header made from a layout when the list first shows it; subclasses wire the new view
 * in onCreated.
 */
public abstract class ResourceViewFactory implements WrapAdapter.ViewFactory {

    private final int layoutId;

    public ResourceViewFactory(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View create(ViewGroup parent) {
        View instance = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        onCreated(instance);
        return instance;
    }

    protected abstract void onCreated(View instance);
}
