/*
 * Base view holder that carries the bound item, its position, an optional bundle and a context for
 * subclass bind code. Its setters return the holder so calls can be chained. The nested Builder
 * creates holders for one data type and turns a string key per item into a stable id.
 */
package com.obvitro.recyclerviewtools.generics;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class GenericHolder<T> extends RecyclerView.ViewHolder {
    protected Bundle bundle;
    protected int position;
    protected T data;
    protected Context context;

    public GenericHolder(View itemView) {
        super(itemView);
    }

    public GenericHolder setContext(Context context){
        this.context = context;
        return this;
    }

    public Context getContext(){
        // Falls back to the item view's own context when none was set.
        return context != null ? context : itemView.getContext();
    }

    public GenericHolder setBundle(Bundle bundle){
        this.bundle = bundle;
        return this;
    }

    public GenericHolder setData(T data, int position) {
        this.data = data;
        this.position = position;
        return this;
    }

    public T getData() {
        return data;
    }

    public int getDataPosition() {
        return position;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * GenericResolver.createHolder calls create once right after construction, while bind runs on
     * every rebind.
     */
    public abstract void create();
    public abstract void bind(T data, int position);
    public void onViewAttachedToWindow() {}
    public void onViewDetachedFromWindow() {}

    abstract public static class Builder<T>{

        protected Context context;

        public Builder inContext(Context context) {
            this.context = context;
            return this;
        }

        public long id(T object){
            String string = idStr(object);
            // A null or empty key gives id 0; otherwise the key's hash is made non-negative, so a
            // key hashing to -17 gives 17.
            return TextUtils.isEmpty(string) ? 0 : Math.abs(string.hashCode());
        }

        abstract protected String idStr(T object);

        abstract public GenericHolder create(ViewGroup parent, LayoutInflater inflater);
    }
}
