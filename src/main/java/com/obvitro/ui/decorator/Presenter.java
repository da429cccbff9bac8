/*
 * Assembles a screen from decorator classes and drives each decorator through the scope and view
 * lifecycle. bind creates the Builder's classes in order, and onEnterScope registers each one on
 * the scope's bus. onLoad inflates the layout, hands over the view, and builds the list and the
 * toolbar menu; dropView and onExitScope then undo these steps in the same list order. Back
 * presses, activity results and shared data go out over the same list, so a decorator's position
 * in the Builder decides who answers first.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnLoadMoreEvent;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.LoadMoreOnScrollListener;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.ui.decorator.blueprint.BasePresenter;
import com.obvitro.zeppelin.RequestManager;
import com.squareup.otto.Bus;

import java.io.Serializable;
import java.util.ArrayList;

import mortar.MortarScope;

/**
 * A screen composed of {@link Deco}s, made from the classes its route lists (a {@link Builder}).
 * When the screen's view is taken it inflates the layout a decorator gives, sets up the list
 * (R.id.recycler) with the adapter a decorator gives, and hands the view to every decorator, in
 * list order.
 */
public class Presenter extends BasePresenter {

    /**
     * The decorator classes of a screen; stored in navigation bundles.
     */
    public static class Builder implements Serializable {
        /**
         * An ordered list of classes; this order becomes the order of the decorators in bind.
         */
        private final ArrayList<Class> decorators = new ArrayList<>();

        public Builder addDecorator(Class clazz) {
            // Adding a class twice keeps it at its first position.
            if (!decorators.contains(clazz)) decorators.add(clazz);
            return this;
        }

        public Builder removeDecorator(Class clazz) {
            decorators.remove(clazz);
            return this;
        }
    }

    /**
     * A new builder: a copy of the given one, or an empty one.
     */
    public static Builder getBuilder(Serializable serializable) {
        // The copy gets its own list, so adding or removing decorators leaves the source builder
        // unchanged; anything that is not a Builder, null included, yields an empty builder.
        Builder builder = new Builder();
        if (serializable instanceof Builder) {
            builder.decorators.addAll(((Builder) serializable).decorators);
        }
        return builder;
    }

    private final ArrayList<Deco> decos = new ArrayList<>();
    private FrameLayout footer;
    /** The bus of the screen's scope, on which every decorator is registered while in the scope. */
    private Bus bus;

    public Presenter(Bundle arguments) {
        super(arguments);
    }

    public Presenter bind(Builder builder) {
        for (Class clazz : builder.decorators) {
            try {
                // Needs an accessible no-arg constructor; any failure, including a class that is
                // not a Deco, is rethrown as an IllegalStateException.
                Deco deco = (Deco) clazz.newInstance();
                deco.decorated = this;
                decos.add(deco);
            } catch (Exception e) {
                throw new IllegalStateException("Failed initalizing object of " + clazz.getCanonicalName() + " \nplease make sure this class has no args constructor", e);
            }
        }
        // a screen with pages gets the decorator that runs its pager
        if (getFirstDecoratorOfType(Deco.PagerInstigator.class) != null && getFirstDecoratorOfType(ViewPagerDecorator.class) == null) {
            // Appended last, so it gets each callback after the route's own decorators; a route
            // that lists ViewPagerDecorator itself keeps it at its own position.
            ViewPagerDecorator pager = new ViewPagerDecorator();
            pager.decorated = this;
            decos.add(pager);
        }
        return this;
    }

    /**
     * The first decorator that is a c, or null.
     */
    public Object getFirstDecoratorOfType(Class c) {
        for (Deco deco : decos) {
            // isInstance also matches subclasses and implemented interfaces, so asking for an
            // interface finds its first implementer.
            if (c.isInstance(deco)) return deco;
        }
        return null;
    }

    public RequestBuilder getRequestBuilder() {
        // getSerializable returns null when the key is absent, and copy() then throws, so only
        // routes that carry a request builder may call this.
        return ((RequestBuilder) getArguments().getSerializable("NavigationIntent.key.requestBuilder")).copy();
    }

    /**
     * The list's footer, with its progress spinner (tag "RecyclerViewFragment.progress_bar_tag").
     */
    public View getFooter() {
        // Null before the list is set up and after the view is dropped.
        return footer;
    }

    /**
     * Decorators that are transaction listeners see each page of the screen's request manager.
     */
    public void onSetupRequestManager(RequestManager requestManager) {
        for (Deco deco : decos) {
            if (deco instanceof RequestManager.TransactionListener) {
                requestManager.addTransactionListener((RequestManager.TransactionListener) deco);
            }
        }
    }

    /**
     * Must get the same manager as onSetupRequestManager, so that each listener added there is
     * removed.
     */
    public void onClearRequestManager(RequestManager requestManager) {
        for (Deco deco : decos) {
            if (deco instanceof RequestManager.TransactionListener) {
                requestManager.removeTransactionListener((RequestManager.TransactionListener) deco);
            }
        }
    }

    /**
     * Hands data one decorator got to every {@link Deco.DataCoordinatorDecorator}.
     */
    public void onDataProvided(Deco source, Object data) {
        for (Deco deco : decos) {
            // The source is skipped, so a decorator never receives its own data back.
            if (deco != source && deco instanceof Deco.DataCoordinatorDecorator) {
                ((Deco.DataCoordinatorDecorator) deco).onCoordinatedData(data);
            }
        }
    }

    public boolean onBackPressed() {
        for (Deco deco : decos) {
            // The first decorator that returns true ends the loop; the later ones are not asked.
            if (deco.onBackPressed()) return true;
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Deco deco : decos) deco.onActivityResult(requestCode, resultCode, data);
    }

    // Lifecycle ///////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // Each decorator's onEnterScope runs before it is registered, so Deco's bus field is set
        // before any event can reach it.
        bus = BusService.get(scope);
        for (Deco deco : decos) {
            deco.onEnterScope(scope);
            bus.register(deco);
        }
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        View view = getView();

        Deco.InstigateGetLayoutId layout = (Deco.InstigateGetLayoutId) getFirstDecoratorOfType(Deco.InstigateGetLayoutId.class);
        // a plain list route (a request, no layout of its own) gets the plain list screen
        int layoutId = layout != null ? layout.getLayoutId() : getFirstDecoratorOfType(Deco.InstigateGetAdapter.class) != null ? R.layout.screen_recycler_view : 0;
        // Inflates only into an empty ViewGroup, so a view taken again with its layout in place is
        // not inflated twice, and onViewInflated fires only after a real inflation. Example: a
        // route with an adapter decorator but no layout decorator gets screen_recycler_view; a
        // route with neither gets 0, and nothing is inflated.
        if (layoutId != 0 && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 0) {
            LayoutInflater.from(view.getContext()).inflate(layoutId, (ViewGroup) view, true);
            for (Deco deco : decos) deco.onViewInflated(view);
        }

        // Every decorator gets the view before the adapter is requested, so whatever a decorator
        // sets up in onTakeView is in place for getAdapter and setupRecycler.
        for (Deco deco : decos) deco.onTakeView(view, savedInstanceState);

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        // Only the first decorator that supplies an adapter is used; any later ones are ignored.
        Deco.InstigateGetAdapter adapterInstigator = (Deco.InstigateGetAdapter) getFirstDecoratorOfType(Deco.InstigateGetAdapter.class);
        if (recycler != null && adapterInstigator != null) {
            setupRecycler(view, recycler, adapterInstigator.getAdapter(view.getContext()));
        }

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null && getFirstDecoratorOfType(Deco.MenuDecorator.class) != null) {
            // Every menu decorator adds its items before any of them sees the menu, so
            // onTakeOptionsMenu gets the full menu.
            for (Deco deco : decos) {
                if (deco instanceof Deco.MenuDecorator) ((Deco.MenuDecorator) deco).onCreateOptionsMenu(toolbar);
            }
            for (Deco deco : decos) {
                if (deco instanceof Deco.MenuDecorator) ((Deco.MenuDecorator) deco).onTakeOptionsMenu(toolbar.getMenu());
            }
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    for (Deco deco : decos) {
                        // The first decorator that handles the item ends the loop.
                        if (deco instanceof Deco.MenuDecorator && ((Deco.MenuDecorator) deco).onOptionsItemSelected(item)) return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Like RecyclerViewFragment: a footer with a spinner, load-more and pull-to-refresh posted on
     * the bus, then every decorator's setupRecycler.
     */
    private void setupRecycler(View view, final RecyclerView recycler, RecyclerView.Adapter adapter) {
        Context context = view.getContext();
        // Only a default: a layout manager that was already set stays in place, and the
        // decorators' setupRecycler calls below may still replace it.
        if (recycler.getLayoutManager() == null) {
            recycler.setLayoutManager(new LinearLayoutManager(context));
        }

        footer = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        footer.setLayoutParams(params);
        ProgressBar progress = new ProgressBar(context);
        progress.setTag("RecyclerViewFragment.progress_bar_tag");
        progress.setVisibility(View.GONE);
        footer.addView(progress);

        // An adapter that is already a WrapAdapter gets the footer directly instead of being
        // wrapped a second time.
        WrapAdapter wrapAdapter = adapter instanceof WrapAdapter ? (WrapAdapter) adapter : new WrapAdapter(adapter);
        wrapAdapter.addFooter(footer);

        recycler.addOnScrollListener(new LoadMoreOnScrollListener(new LoadMoreOnScrollListener.Listener() {
            @Override
            public void onLoadMore(RecyclerView recyclerView) {
                // Load-more is posted as a bus event rather than called directly, so any
                // subscribed decorator can react to it.
                BusService.get(recyclerView.getContext()).post(new OnLoadMoreEvent(recyclerView));
            }
        }));
        SmarterSwipeRefreshLayout refresh = (SmarterSwipeRefreshLayout) view.findViewById(R.id.refresh);
        if (refresh != null) {
            refresh.setOnRefreshListener(new SmarterSwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    BusService.get(recycler.getContext()).post(new OnRefreshEvent(recycler));
                }
            });
        }

        for (Deco deco : decos) {
            // The wrapped adapter must be a GenericAdapter, or this cast throws
            // ClassCastException.
            deco.setupRecycler(recycler, wrapAdapter, (GenericAdapter) wrapAdapter.getWrapped());
        }
        // Attached last, after every decorator has had the recycler and both adapters.
        recycler.setAdapter(wrapAdapter);
    }

    @Override
    public void dropView(View view) {
        // Decorators see the view before it is released; the footer is cleared because the next
        // onLoad builds a new one.
        for (Deco deco : decos) deco.onDropView(view);
        footer = null;
        super.dropView(view);
    }

    @Override
    protected void onExitScope() {
        for (Deco deco : decos) {
            // Unregistered before its own onExitScope runs, so no bus event reaches a decorator
            // that has left the scope.
            bus.unregister(deco);
            deco.onExitScope();
        }
        super.onExitScope();
    }
}
