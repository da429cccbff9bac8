package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cybetor.obvitro.bus.BusService;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.squareup.otto.Bus;

import mortar.MortarScope;

/**
 * One piece of a screen that a {@link Presenter} is composed of. It lives as long as the screen's
 * scope and sees the screen's view come and go. Optional abilities come from the nested
 * interfaces. Needs a public no-arg constructor.
 */
public class Deco {

    protected Presenter decorated;
    /** The bus of the screen's scope, from onEnterScope on; the Presenter registers the decorator on it until onExitScope. */
    protected Bus bus;

    public Presenter getDecorated() {
        return decorated;
    }

    public Presenter getDecorators() {
        return decorated;
    }

    protected void onEnterScope(MortarScope scope) {
        bus = BusService.get(scope);
    }

    protected void onExitScope() {
    }

    /**
     * The screen's layout was inflated; nothing is bound yet.
     */
    public void onViewInflated(View view) {
    }

    public void onTakeView(View view, Bundle savedViewState) {
    }

    public void onDropView(View view) {
    }

    public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter genericAdapter) {
    }

    /**
     * True when this decorator took the back press.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public interface InstigateGetLayoutId {
        public int getLayoutId();
    }

    public interface InstigateGetAdapter {
        public RecyclerView.Adapter getAdapter(Context context);
    }

    public interface InstigateGetContextFactory {
        public GenericContextFactory getContextFactory();
    }

    public interface InstigateGetFABData {
        public Object getFABData();
    }

    public interface PagerInstigator {
        public PagerAdapter getPagerAdapter();
        public int getCount();
        public boolean setupTabs(TabLayout tabs);
        public String getTrackPageName(int position);
        public void onPageSelected(int position, int state);
    }

    public interface MenuDecorator {
        public void onCreateOptionsMenu(Toolbar toolbar);
        /** The toolbar's menu, once every decorator has added its items. */
        public void onTakeOptionsMenu(Menu menu);
        public boolean onOptionsItemSelected(MenuItem item);
    }

    /**
     * Gets the data other decorators hand to {@link Presenter#onDataProvided}.
     */
    public interface DataCoordinatorDecorator {
        public void onCoordinatedData(Object data);
    }
}
