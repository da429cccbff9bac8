/*
 * Shows a "load more" header above a photo's comments while the photo reports more comments than
 * the managed comment list holds. onCreate subscribes to that list and to the photo in storage,
 * and each storage update reruns SyncLoadMoreHeaderState, which adds the header to the WrapAdapter
 * or removes it. setupRecycler inflates the header and hands it to LoadMorePresenter with the
 * CommentsDecorator's bus. onViewCreated passes the presenter the RequestManagerDecorator's back
 * tag, so the presenter shows progress while a request with that tag is queued and posts an
 * OnLoadMoreEvent when tapped. onDestroyView and onDestroy release the view, the subscriptions and
 * the pending sync.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import butterknife.OnClick;

import com.android.volley.Request;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.OnLoadMoreEvent;
import com.cybetor.obvitro.fragment.DecoratedFragment;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.storage.CommentStorage;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.utils.Threading;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.UiRunnable;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.mjolnir.ObservableRequestQueue;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.squareup.otto.Bus;

import java.lang.ref.WeakReference;

public class CommentsMoreDecorator extends Decorator implements Decorator.RecyclerDecorator, Storage.Subscription {

    public static final int INITIAL_DISPLAY_COUNT = 5;
    public static final int LOAD_MORE_COUNT = 300;
    LoadMorePresenter loadMorePresenter;

    String photoId;

    /**
     * The managed comment list; its size is compared with the photo's totalComments to decide
     * whether the header is shown.
     */
    Storage.List commentsList;
    /**
     * SyncLoadMoreHeaderState wrapped in a UiRunnable; onDestroy cancels any pending run on
     * Threading.UI.
     */
    Runnable syncLoadMoreHeader;

    DecoratedFragment fragment;
    WrapAdapter wrapAdapter;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        // Both are created before the subscriptions below, because onUpdate runs
        // syncLoadMoreHeader.
        loadMorePresenter = new LoadMorePresenter();
        syncLoadMoreHeader = new UiRunnable(new SyncLoadMoreHeaderState(this));

        // The fragment must have arguments carrying the photo id; with no arguments this line
        // throws.
        photoId = fragment.getArguments().getString("NavIntent.key.photoId");
        commentsList = Tools.obtainManagedList(CommentStorage.getInstance(), fragment.getArguments());
        commentsList.subscribe(this);
        PhotoStorage.getInstance().subscribe(photoId, this);
        // The fragment must be a DecoratedFragment or this cast throws; onViewCreated reads
        // decorators from it.
        this.fragment = (DecoratedFragment) fragment;
    }

    @Override
    public void onDestroy() {
        // Unsubscribing comes before syncLoadMoreHeader is nulled, so a later onUpdate cannot
        // reach the null field.
        commentsList.unsubscribe(this);
        PhotoStorage.getInstance().unsubscribe(photoId, this);
        loadMorePresenter = null;
        Threading.UI.cancel(syncLoadMoreHeader);
        syncLoadMoreHeader = null;
        fragment = null;
    }

    @Override
    public void onUpdate(Storage.Subscription.Action action) {
        // Every action triggers a full resync; the action itself is not inspected.
        syncLoadMoreHeader.run();
    }

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recycler, WrapAdapter adapter, GenericAdapter genericAdapter) {
        // A CommentsDecorator must be on the same fragment; its hijackedBus receives the load-more
        // events, and without one the take call below throws.
        CommentsDecorator commentsDecorator = (CommentsDecorator) fragment.decorators().getFirstDecoratorOfType(CommentsDecorator.class);
        wrapAdapter = adapter;

        // attachToRoot is false because the view is attached through wrapAdapter.addHeader rather
        // than added to the recycler directly.
        View potatoView = LayoutInflater.from(fragment.contextFactory.setUpContext(recycler.getContext()))
            .inflate(R.layout.view_comments_more, recycler, false);
        loadMorePresenter.take(potatoView, fragment.recycler, commentsDecorator.hijackedBus);

        // Storage may already hold the photo and comments before any update arrives, so the header
        // state is synced once here.
        syncLoadMoreHeader.run();
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstance) {
        RequestManagerDecorator rmDecorator = (RequestManagerDecorator) fragment.decorators().getFirstDecoratorOfType(RequestManagerDecorator.class);
        // A RequestManagerDecorator must be present; setBackTag also refreshes the progress and
        // text visibility.
        loadMorePresenter.setBackTag(rmDecorator.getRequestBackTag());
    }

    @Override
    public void onDestroyView() {
        wrapAdapter = null;
        // After this, a header sync meets a null wrapAdapter, and SyncLoadMoreHeaderState swallows
        // the resulting exception.
        loadMorePresenter.drop();
    }

    /** Returns null if the photo is not available */
    private Photo photo() {
        // Any exception from the storage lookup is swallowed and also yields null.
        Photo photo = null;
        try {
            photo = PhotoStorage.getInstance().get(photoId);
        } catch (Exception e) {
            photo = null;
        }
        return photo;
    }

    private boolean shouldShowPreviousButton() {
        boolean result = false;
        Photo photo = photo();
        if (photo != null) {
            long photoComments = photo.totalComments;
            long loadedComments = commentsList.size();
            // Example: totalComments 12 with 5 loaded gives true and the header is shown; once 12
            // are loaded it gives false.
            result = photoComments > loadedComments;
        }
        return result;
    }

    public static class LoadMorePresenter implements ObservableRequestQueue.Listener {

        @BindView(R.id.text) View textView;
        @BindView(R.id.progress) View progressView;
        private Unbinder unbinder;
        View view;
        RecyclerView recyclerView;
        Bus bus;
        public String backTag;

        public void take(View view, RecyclerView recyclerView, Bus bus) {
            // Taking the view that is already held does nothing; a new view first drops the old
            // binding, then rebinds and reregisters with the queue.
            if (this.view != view) {
                if (view != null) drop();
                this.view = view;
                this.bus = bus;
                this.recyclerView = recyclerView;
                unbinder = ButterKnife.bind(this, view);
                // The queue listener lets onStatusUpdate see every request; only requests tagged
                // with backTag change the UI.
                App.queue.registerListener(this);
                syncUI(isRunning());
            }
        }

        public void drop() {
            App.queue.unregisterListener(this);
            if (unbinder != null) unbinder.unbind();
            unbinder = null;
            view = null;
            textView = null;
            progressView = null;
            bus = null;
            recyclerView = null;
        }

        public boolean hasView() {
            return view != null;
        }

        /**
         * Scans App.queue.ongoing() for a request whose tag equals backTag; a null or empty tag
         * always gives false.
         */
        public boolean isRunning() {
            boolean result = false;
            if (!TextUtils.isEmpty(backTag)) {
                for (Request r : App.queue.ongoing()) {
                    if (backTag.equals(r.getTag())) {
                        result = true;
                        break;
                    }
                }
            }
            return result;
        }

        public void syncUI(boolean isRunning) {
            if (hasView()) {
                // Progress and text are never visible together.
                progressView.setVisibility(isRunning ? View.VISIBLE : View.GONE);
                textView.setVisibility(isRunning ? View.GONE : View.VISIBLE);
            }
        }

        public void setBackTag(String backTag) {
            this.backTag = backTag;
            syncUI(isRunning());
        }

        @Override
        public void onStatusUpdate(Request request, int status, Object data) {
            if (hasView()
                    && !TextUtils.isEmpty(backTag)) {
                // Statuses 0 and -1 count as running; any other status brings the text back.
                boolean isRunning = (status == 0) || (status == -1);
                if (backTag.equals(request.getTag())) {
                    syncUI(isRunning);
                }
            }
        }

        @OnClick(R.id.comments_more)
        void onCommentsMore(View target) {
            // Taps are ignored while a back request is queued or after drop has cleared the bus
            // and recycler.
            if (!isRunning() &&
                bus != null && recyclerView != null) {
                bus.post(new OnLoadMoreEvent(recyclerView));
            }
        }
    }

    /**
     * Builds requests for one photo's comments. Front fetches ask for INITIAL_DISPLAY_COUNT (5)
     * items, back fetches for up to LOAD_MORE_COUNT (300).
     */
    public static class CommentsRequestBuilder extends ObviTro {
        public CommentsRequestBuilder() {
            super();
        }

        public CommentsRequestBuilder(String photoId) {
            super("/v2/photos/" + photoId + "/comments");
            // jsonpath picks the comments.items array out of the response.
            jsonpath("comments.items");
        }

        @Override
        public RequestBuilder fetchFront(Object args) {
            // The limit is set before delegating, so the built request carries it.
            limit(INITIAL_DISPLAY_COUNT);
            return super.fetchFront(args);
        }

        @Override
        public RequestBuilder fetchBack(Object args) {
            limit(LOAD_MORE_COUNT);
            return super.fetchBack(args);
        }
    }

    /** Shows the "load more" header while not all comments of the photo are loaded */
    private static class SyncLoadMoreHeaderState implements Runnable {

        WeakReference<CommentsMoreDecorator> decoratorRef;

        SyncLoadMoreHeaderState(CommentsMoreDecorator decorator) {
            // The decorator is held weakly, so a queued run does not keep it reachable; once it is
            // collected, run does nothing.
            decoratorRef = new WeakReference<>(decorator);
        }

        @Override
        public void run() {
            try {
                CommentsMoreDecorator d = decoratorRef.get();
                if (d != null) {
                    if (d.shouldShowPreviousButton()) {
                        // Before setupRecycler or after onDestroyView, wrapAdapter is null; that
                        // exception, like any other here, is swallowed and the header is left as
                        // it is.
                        d.wrapAdapter.addHeader(d.loadMorePresenter.view);
                    } else {
                        d.wrapAdapter.removeHeader(d.loadMorePresenter.view, true);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
