/*
 * Attaches a subclass-built empty-state view to a recycler fragment and registers it with the
 * list's adapter through setEmptyView. onCreate keeps the fragment only if it is a
 * RecyclerViewFragment. onViewCreated then asks onCreateEmptyView for a view, adds it to the
 * fragment's root and hands it to the GenericPotatoAdapter, unwrapping a WrapAdapter first, and
 * onDestroyView undoes both steps. Subclasses supply a fixed layout with a button, a line of text
 * taken from the arguments, or a profile view whose text container follows an import-status flag
 * delivered over the global bus.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.InstagramImportActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnRefreshEvent;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.utils.Persistence;
import com.cybetor.obvitro.utils.Threading;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

public abstract class EmptyStateDecorator extends Decorator {

    public static class Following extends EmptyStateDecorator {
        @Override
        public View onCreateEmptyView(ViewGroup root) {
            // Binds this decorator as the ButterKnife target, so a click on the button in the
            // inflated layout is routed to onFindFriendsClick.
            View v = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.empty_friends, root, false);
            ButterKnife.bind(this, v);
            return v;
        }

        @OnClick(R.id.btnFindFriends) public void onFindFriendsClick(View v) {
            // Posts a tap event on the bus found for the view's context. Nothing happens when no
            // bus is found.
            Bus bus = BusService.get(v.getContext());
            if(bus != null) bus.post(new OnTap.EmptyState(v, 0));
        }
    }

    public static class OwnProfilePhotos extends EmptyStateDecorator {
        /**
         * Text container inside the inflated view, whose visibility tracks the import-ongoing
         * flag. It is null when no view was inflated and after onDestroyView, which makes the bus
         * handler ignore events.
         */
        View container;

        @Override
        public View onCreateEmptyView(ViewGroup root) {
            View v;
            // On a landscape phone no empty view is created, so onViewCreated adds nothing and the
            // adapter gets no empty view.
            if (App.getDeviceInfo().isLandscape && App.getDeviceInfo().isPhone) {
                v = null;
            } else {
                v = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.empty_own_profile, root, false);
                container = v.findViewById(R.id.empty_own_profile_text_container);
                // Hidden if the import flag is already set when the view is inflated. Later
                // changes arrive through the bus handler below.
                container.setVisibility(Persistence.getB(InstagramImportActivity.KEY_INSTAGRAM_IMPORT_ONGOING) ? View.GONE : View.VISIBLE);
            }
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Registration is paired with the unregister in onDestroyView, so both follow the
            // view's lifetime rather than the decorator's.
            App.the().getGlobalBus().register(this);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            App.the().getGlobalBus().unregister(this);
            container = null;
        }

        @Subscribe
        public void onInstagramStatus(Persistence.BEvent event) {
            if(InstagramImportActivity.KEY_INSTAGRAM_IMPORT_ONGOING.equals(event.key) && container != null) {
                Threading.UI.post(new InstagramStatusRunnable(event, this));
            }
        }

        /**
         * Holds the decorator weakly, so a queued runnable does not keep it alive. It reads the
         * container and fragment again when it runs, because the view may have been destroyed in
         * between.
         */
        public static class InstagramStatusRunnable implements Runnable {
            Persistence.BEvent event;
            WeakReference<OwnProfilePhotos> _ownProfilePhotos;

            public InstagramStatusRunnable(Persistence.BEvent event, OwnProfilePhotos ownProfilePhotos) {
                this.event = event;
                this._ownProfilePhotos = new WeakReference<>(ownProfilePhotos);
            }

            @Override
            public void run() {
                OwnProfilePhotos ops = _ownProfilePhotos.get();
                if(event != null && ops != null && ops.fragment != null) {
                    View container = ops.container;
                    RecyclerView recycler = ops.fragment.recycler;
                    Bus bus = recycler == null
                        ? null
                        : BusService.get(recycler.getContext());

                    // The container is hidden while the import is ongoing. When the flag turns
                    // false, the container reappears and, if a bus is found for the recycler's
                    // context, a refresh event is posted for the recycler.
                    if(container != null) container.setVisibility(event.value ? View.GONE : View.VISIBLE);

                    if (!event.value && bus != null) {
                        bus.post(new OnRefreshEvent(recycler));
                    }
                }
            }
        }
    }

    /**
     * A simple decorator that displays one sentence text of provided resource id
     */
    public static class OneSentenceText extends EmptyStateDecorator {

        public static final String KEY_SENTENCE_ID = "OneSentenceText.id";

        /**
         * Must be applied to the fragment's arguments before the fragment is created. The class is
         * registered through Decorator.append for Decorators.create, and onCreate reads the id
         * back from the same Bundle.
         */
        public static void apply(Bundle b, int stringResId) {
            Decorator.append(b, OneSentenceText.class);
            b.putInt(KEY_SENTENCE_ID, stringResId);
        }

        int stringResId;
        @Override
        public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
            super.onCreate(fragment, savedInstanceState);
            // A missing key gives 0.
            stringResId = fragment.getArguments().getInt(KEY_SENTENCE_ID);
        }

        @Override
        public View onCreateEmptyView(ViewGroup root) {
            View v = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.empty_text, root, false);
            TextView tv = ((TextView) v.findViewById(R.id.text));
            tv.setText(stringResId);
            return v;
        }
    }

    /**
     * View state from onViewCreated to onDestroyView. The fragment field lives from onCreate to
     * onDestroy.
     */
    View emptyView;
    ViewGroup root;
    RecyclerViewFragment fragment;
    GenericPotatoAdapter potatoAdapter;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        // Other fragment types leave fragment null, which makes onViewCreated do nothing for this
        // decorator.
        if(fragment instanceof RecyclerViewFragment) {
            this.fragment = (RecyclerViewFragment) fragment;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if(fragment != null) {
            root = (ViewGroup) fragment.root;
            emptyView = onCreateEmptyView(root);
            if(emptyView != null) {
                // -1 for both dimensions is MATCH_PARENT, so the empty view fills the whole root.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1);
                root.addView(emptyView, lp);

                // The recycler's adapter may be wrapped in a WrapAdapter, so the inner adapter is
                // taken to reach setEmptyView. In either case it is cast to GenericPotatoAdapter.
                RecyclerView.Adapter adapter = fragment.recycler.getAdapter();
                if(adapter instanceof WrapAdapter) {
                    potatoAdapter = (GenericPotatoAdapter) ((WrapAdapter)adapter).getWrapped();
                } else {
                    potatoAdapter = (GenericPotatoAdapter) adapter;
                }
                potatoAdapter.setEmptyView(emptyView);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes onViewCreated by first detaching the view from the adapter and then removing it
        // from the root. Each step is guarded because onViewCreated may have stopped before
        // setting potatoAdapter or root.
        if(potatoAdapter != null) {
            potatoAdapter.setEmptyView(null);
            potatoAdapter = null;
        }

        if(root != null) {
            root.removeView(emptyView);
            root = null;
        }
        emptyView = null;
    }

    @Override
    public void onDestroy() {
        fragment = null;
    }

    /**
     * Returning null means there is no empty view: nothing is added to the root and the adapter is
     * left untouched.
     */
    public abstract View onCreateEmptyView(ViewGroup root);
}
