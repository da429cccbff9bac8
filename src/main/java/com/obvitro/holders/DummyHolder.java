/*
 * Shows a full-width, zero-height plain View with no binding, so an item still takes a list
 * position but draws nothing.
 */
package com.obvitro.holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvitro.generics.GenericHolder;

/**
 * Stands in for data no holder is registered for: an empty row, so the list goes on.
 */
public class DummyHolder extends GenericHolder<Object> {

    public static class Builder extends GenericHolder.Builder<Object> {
        @Override
        protected String idStr(Object data) {
            // A null item gets a null id; any other item gets its class name, "#", then its hash
            // code.
            return data == null ? null : data.getClass().getName() + "#" + data.hashCode();
        }

        @Override
        public GenericHolder create(ViewGroup parent, LayoutInflater inflater) {
            View view = new View(parent.getContext());
            // A height of 0 hides the row, and MATCH_PARENT width fills the parent.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new DummyHolder(view).setContext(context);
        }
    }

    public DummyHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
    }

    @Override
    public void bind(Object data, int position) {
    }
}
