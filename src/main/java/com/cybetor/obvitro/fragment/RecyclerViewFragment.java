/*
 * Shows a RecyclerView whose layout, theme, layout manager and adapter come from decorators, with
 * defaults where none is given. Load-more paging and pull to refresh are turned into bus events
 * that carry the recycler for subscribers to act on. setArguments appends RequestManagerDecorator
 * unless a listed decorator class provides the adapter. The bus is fetched in onCreate and
 * registered from onStart to onStop. Views and the context factory are released in onDestroyView.
 */
package com.cybetor.obvitro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewGroupCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.Fixed;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnLoadMoreEvent;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.bus.ScrollToTop;
import com.cybetor.obvitro.fragment.decorator.Decorator;
import com.cybetor.obvitro.fragment.decorator.RequestIndexDecorator;
import com.cybetor.obvitro.fragment.decorator.RequestManagerDecorator;
import com.cybetor.obvitro.utils.Log;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.LoadMoreOnScrollListener;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.recyclerviewtools.extras.PicassoOnScrollListener;
import com.obvitro.ui.util.FastScrollToTop;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

public class RecyclerViewFragment extends DecoratedFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreOnScrollListener.Listener {

    /**
     * Tag used to find the footer's progress bar, which is created hidden.
     */
    public static final String PROGRESS_BAR_TAG = "RecyclerViewFragment.progress_bar_tag";

    /**
     * The stubs and the refresh view are optional in the chosen layout; only recycler must exist.
     */
    @Nullable @BindView(R.id.toolbar_stub)
    public ViewStub toolbarStub;

    @Nullable @BindView(R.id.new_photos_stub)
    public ViewStub newPhotosStub;

    @Nullable @BindView(R.id.extras_stub)
    public ViewStub extrasStub;

    @Nullable @BindView(R.id.refresh)
    public SmarterSwipeRefreshLayout refresh;

    @BindView(R.id.recycler)
    public RecyclerView recycler;

    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    public LoadMoreOnScrollListener onScrollListener;
    public FrameLayout footer = null;

    public GenericContextFactory contextFactory;
    public View root;
    private Bus bus;
    private Unbinder unbinder;

    /**
     * Given to the scroll listener that pauses and resumes image loading. onStart resumes
     * App.PICASSO_TAG directly, which is the same value unless this field changes.
     */
    private Object picassoTag = App.PICASSO_TAG;

    /** A parent pager (FloatingHeaderViewPagerFragment) that shares its header and pull to refresh with its pages. */
    public interface ParentFragmentListener {
        RecyclerView.OnScrollListener getOnScrollListener();

        void setReference(RecyclerViewFragment fragment, View reference);

        int getHeaderHeight();
    }

    /**
     * False when the layout has no refresh view.
     */
    public boolean isRefreshing() {
        return refresh != null && refresh.isRefreshing();
    }

    /**
     * Does nothing without a RequestIndexDecorator. Otherwise it rebuilds the layout manager and
     * adapter, so it needs the bound recycler, meaning the view must exist.
     */
    public void notifyRequestBuilderChanged(int index) {
        RequestIndexDecorator rid = (RequestIndexDecorator) decorators().getFirstDecoratorOfType(RequestIndexDecorator.class);
        if (rid != null) {
            rid.setIndex(index);
            recyclerViewSetup();
        }
    }

    public RequestBuilder getRequestBuilder() {
        // Works on the result of copy() rather than the stored argument, then lets each decorator
        // adjust it. The argument keeps its original values for the next call.
        RequestBuilder rb = ((RequestBuilder) getArguments().getSerializable("NavigationIntent.key.requestBuilder")).copy();

        decorators().onConfigureRequest(rb);

        return rb;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onDestroy sets this to null, so it is fetched again if the fragment is created anew.
        if (bus == null) {
            bus = BusService.get(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId;
        // Without a LayoutIdInstigator the layout is screen_recycler_view_with_camera.
        Decorator.LayoutIdInstigator layoutIdInstigator = decorators().layoutIdInstigator();
        if (layoutIdInstigator == null) {
            layoutId = R.layout.screen_recycler_view_with_camera;
        } else {
            layoutId = layoutIdInstigator.getLayoutId();
        }

        Decorator.ThemeInstigator themeInstigator = decorators().themeInstigator();
        if (themeInstigator == null) {
            root = inflater.inflate(layoutId, container, false);
        } else {
            // A cloned inflater with a themed context limits the theme to this fragment's views,
            // not the activity.
            Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), themeInstigator.getThemeRes());
            LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
            root = localInflater.inflate(layoutId, container, false);
        }

        // Binding needs the inflated root. recycler is not nullable, so the chosen layout must
        // contain R.id.recycler.
        unbinder = ButterKnife.bind(this, root);

        ViewGroupCompat.setTransitionGroup(recycler, true);

        // The listener is kept in onScrollListener as well as being added to the recycler.
        recycler.addOnScrollListener(onScrollListener = new LoadMoreOnScrollListener(this));
        recycler.addOnScrollListener(new PicassoOnScrollListener(picassoTag));

        // have pull to refresh indicator?
        if (refresh != null) {
            refresh.setOnRefreshListener(this);
        }

        // create footer
        {
            // Built on every onCreateView with its progress bar hidden. The tag lets holders of
            // the footer find the bar later.
            footer = new FrameLayout(root.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            footer.setLayoutParams(params);

            ProgressBar progress = new ProgressBar(root.getContext());
            progress.setTag(PROGRESS_BAR_TAG);
            footer.addView(progress);

            footer.findViewWithTag(PROGRESS_BAR_TAG).setVisibility(View.GONE);
        }

        // Exposes the bus under a service key through the factory; onDestroyView tears those
        // services down.
        contextFactory = new GenericContextFactory()
                .registerService("com.cybetor.obvitro.bus.BUS_SERVICE", BusService.get(getActivity()));

        recyclerViewSetup();

        return root;
    }

    /**
     * The layout manager comes from the instigator and falls back to Fixed.LinearLayoutManager.
     * The adapter comes from its instigator and is wrapped in a WrapAdapter unless it already is
     * one. The wrapped inner adapter is cast to GenericAdapter for the decorators, so an
     * instigator must supply one.
     */
    private void recyclerViewSetup() {
        RecyclerView.LayoutManager layoutManager = null;

        Decorator.RecyclerLayoutManagerInstigator layoutManagerInstigator = decorators().recyclerLayoutManagerInstigator();
        if (layoutManagerInstigator != null) {
            layoutManager = layoutManagerInstigator.getLayoutManager(recycler);
        }

        if (layoutManager == null) {
            layoutManager = new Fixed.LinearLayoutManager(getActivity());
        }
        recycler.setLayoutManager(layoutManager);

        RecyclerView.Adapter adapter = null;

        Decorator.RecyclerAdapterInstigator adapterInstigator = decorators().recyclerAdapterInstigator();
        if (adapterInstigator != null) {
            adapter = adapterInstigator.getAdapter(decorators());
        }

        WrapAdapter wrapAdapter = null;

        if (adapter != null) {
            if (adapter instanceof WrapAdapter) {
                wrapAdapter = (WrapAdapter) adapter;

            } else {
                wrapAdapter = new WrapAdapter(adapter);
            }

            decorators().invokeSetupRecycler(this, recycler, wrapAdapter, (GenericAdapter) wrapAdapter.getWrapped());
        }

        // With no adapter, null is swapped in and the list is cleared. Passing false means
        // existing views are not forced into recycling.
        recycler.swapAdapter(wrapAdapter, false);
    }

    @Override
    public void onDestroyView() {
        // Services are torn down before the views are unbound and the references dropped.
        contextFactory.tearDownServices();
        contextFactory = null;
        onScrollListener = null;
        root = null;
        unbinder.unbind();
        unbinder = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadMore(RecyclerView recyclerView) {
        Log.d(this, "onLoadMore");
        boolean result = true;

        RecyclerView.Adapter a = recyclerView.getAdapter();
        // A load-more is skipped only for a wrapped GenericPotatoAdapter that reports
        // isBootstrapped() true. Any other adapter always posts the event.
        if (a instanceof WrapAdapter && ((WrapAdapter) a).getWrapped() instanceof GenericPotatoAdapter) {
            GenericPotatoAdapter genericAdapter = (GenericPotatoAdapter) ((WrapAdapter) a).getWrapped();
            result = !genericAdapter.isBootstrapped();
        }

        if (result) {
            bus.post(new OnLoadMoreEvent(recyclerView));
        }
    }

    /**
     * pull to refresh
     */
    @Override
    public void onRefresh() {
        Log.d(this, "onRefresh");
        // Posts with the bound recycler; subscribers are expected to end the refresh.
        bus.post(new OnRefreshEvent(recycler));
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resumes image loading that the scroll listener may have paused while the fragment was
        // away.
        Picasso.with(App.the()).resumeTag(App.PICASSO_TAG);
        bus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        bus.unregister(this);
    }

    @Subscribe
    public void onScrollToTop(ScrollToTop event) {
        // Events name their target fragment, and every other fragment ignores them.
        if (this == event.fragment) {

            // A list already at offset 0 is left alone. Otherwise constructing FastScrollToTop on
            // the recycler is the whole action.
            if (recycler.computeVerticalScrollOffset() == 0) {
                return;
            }

            new FastScrollToTop(recycler);
        }
    }

    @Override
    public void setArguments(Bundle args) {
        if (args == null) {
            // Replaced with an empty bundle so the decorator scan and the append below always have
            // a bundle.
            args = new Bundle();
        }

        boolean isAdapterInstigator = false;
        // For example, if the listed classes include one implementing RecyclerAdapterInstigator,
        // the scan stops and nothing is appended. If none does, RequestManagerDecorator is
        // appended.
        for (Class cl : Decorator.getClassesByKey(args, "NavigationIntent.key.decorator")) {
            if (Decorator.RecyclerAdapterInstigator.class.isAssignableFrom(cl)) {
                isAdapterInstigator = true;
                break;
            }
        }

        // use standard implementation if none other is provided
        if (!isAdapterInstigator) {
            Decorator.append(args, RequestManagerDecorator.class);
        }

        super.setArguments(args);
    }
}
