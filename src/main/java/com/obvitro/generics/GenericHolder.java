/*
 * Base RecyclerView holder that carries an optional context, a bundle, the bound item and its
 * position. GenericAdapter fills these through the chained setters before calling bind. The nested
 * Builder creates holders for a context and turns an item's string id into a numeric id.
 */
package com.obvitro.generics;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class GenericHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Subclasses supply idStr and create. The numeric id then comes from idStr through id().
     */
    public abstract static class Builder<T> {

        protected Context context;

        public Builder inContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * default: absolute hashCode() of the idStr() result, 0 if it is empty
         */
        public long id(T data) {
            String str = idStr(data);
            // For example, a null or empty string gives 0, and otherwise the absolute value of its
            // hashCode is used.
            return TextUtils.isEmpty(str) ? 0 : Math.abs(str.hashCode());
        }

        protected abstract String idStr(T data);

        public abstract GenericHolder create(ViewGroup parent, LayoutInflater inflater);
    }

    protected Context context;
    protected Bundle bundle;
    protected T data;
    protected int position;

    public GenericHolder(View itemView) {
        super(itemView);
    }

    /**
     * Empty hooks invoked by GenericAdapter when the item view is attached or detached.
     */
    public void onViewAttachedToWindow() { }

    public void onViewDetachedFromWindow() { }

    public GenericHolder setContext(Context context) {
        this.context = context;
        return this;
    }

    public Context getContext() {
        // Falls back to the item view's context when no context was set.
        return context != null ? context : itemView.getContext();
    }

    public GenericHolder setBundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    /**
     * Records the position passed at the last bind.
     */
    public GenericHolder setData(T data, int position) {
        this.data = data;
        this.position = position;
        return this;
    }

    /**
     * Override when constructing view holder
     */
    public abstract void create();

    /**
     * Override when binding data
     */
    public abstract void bind(T data, int position);

    public T getData() {
        return data;
    }

    public int getDataPosition() {
        return position;
    }

    public Bundle getBundle() {
        return bundle;
    }

}
