/*
 * Base fragment for a list screen that pages data through request managers into an AbsListView,
 * either a ListView or a HeaderGridView. onCreateView builds the list with its padding,
 * pull-to-refresh, scroll-to-top button, header and adapter. onResume resolves the position
 * tracker, binds the request manager for the current spinner position, and restores the scroll
 * position. Visibility changes register or drop the request-status listener and attach or detach
 * scroll and touch handling. onPause records where the user was, and onDestroy retains or recycles
 * the bound manager depending on whether state was saved. Subclasses supply the adapter, request
 * builder, storage and request tag.
 */
package com.cybetor.obvitro.fragment;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Space;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.RequestStatus;
import com.cybetor.obvitro.adapter.GridAdapter;
import com.cybetor.obvitro.callback.PicassoScrollListener;
import com.cybetor.obvitro.widgets.PixelScrollDetector;
import com.cybetor.obvitro.widgets.PixelScrollDetector.PixelScrollListener;
import com.cybetor.obvitro.drawables.RotateDrawableCompat;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.HeaderGridView;
import com.cybetor.obvitro.widgets.HeaderView;
import com.cybetor.obvitro.widgets.HeartPullToRefresh;
import com.cybetor.obvitro.widgets.ScrollViewPlus;
import com.cybetor.obvitro.widgets.ScrollViewPlus.ScrollViewOnScrollListener;
import com.cybetor.obvitro.widgets.StickyViewFrameLayout;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;
import com.obvitro.zeppelin.RequestManagerScrollListener;
import com.obvitro.zeppelin.ScrollToTopAttacher;
import com.obvitro.zeppelin.UpDwMotionDetector;
import com.obvitro.zeppelin.UpDwMotionDetector.UpDownListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Receives pull-to-refresh starts, request status changes, clicks (each one scrolls to top), and
 * scroll events from the empty-view ScrollViewPlus.
 */
public abstract class ListFragment extends AbstractNavigationFragment
    implements
        OnRefreshListener,
        RequestStatus.RequestStatusChangeListener,
        OnClickListener,
        ScrollViewOnScrollListener {

    /**
     * Stays null when the inflated layout has no view with ptrId(); when it is also a
     * StickyViewFrameLayout, onCreateView stores it in stickyViewFrameLayout too.
     */
    protected HeartPullToRefresh pullToRefreshLayout;
    /**
     * The manager currently bound to the adapter and scroll listener; it is always one of the
     * values in managers and is replaced in setupListRequestManager.
     */
    private RequestManager rm;

    /**
     * Kept here so that managers created later get the same listener; setTransactionListener
     * updates both this field and the bound manager.
     */
    private RequestManager.TransactionListener transactionListener;
    /**
     * One manager per spinner position, created on first use and reused when the spinner returns
     * to that position.
     */
    private SparseArray<RequestManager> managers = new SparseArray<>();

    /** Differentiate between Configuration change and real new lifecycle. */
    private static final String KEY_WAS_RETAINED = "ListFragment.key.wasRetained";
    /**
     * onSaveInstanceState sets this true only when the instance was not itself restored with
     * KEY_WAS_RETAINED. The first save gives true; after recreation wasRetained is true, so the
     * next save gives false.
     */
    private boolean shouldRetain = false;
    private boolean wasRetained = false;

    /**
     * True until the first onSaveInstanceState; onDestroy recycles the bound manager only while it
     * is still true.
     */
    private boolean shouldRecycle = true;

    private static final String KEY_TRACKER = "ListFragment.key.positionTracker";
    /**
     * Comes from the saved bundle in onCreate, or is looked up by getPositionTrackerId() in
     * onResume.
     */
    protected ListPositionTracker positionTracker;

    private AbsListView listView;
    protected StickyViewFrameLayout stickyViewFrameLayout;
    private HeaderView headerView;

    protected ScrollViewPlus emptyViewScrollView;

    /**
     * Set when a scroll-to-top is requested while not resumed. onResume consumes it, and
     * setupListRequestManager postpones refresh on any manager it creates while the flag is set.
     */
    private boolean scrollToTopAndPostponeRefresh = false;

    /**
     * Returning R.layout.grid_frag from an override also switches listId() and ptrId() to the grid
     * ids.
     */
    protected int layoutId() {
        return R.layout.list_frag;
    }

    protected int listId() {
        return layoutId() == R.layout.grid_frag ? R.id.list_grid : R.id.list;
    }

    protected int ptrId() {
        return layoutId() == R.layout.grid_frag ? R.id.ptr_layout_grid : R.id.ptr_layout;
    }

    /**
     * Hook that adjusts the copied request for a spinner index; a non-empty return value becomes
     * the forced name of that manager.
     */
    protected String setRequestParameters(RequestBuilder copy, int index) {
        return null;
    }

    protected int getSpinnerPosition() {
        return 0;
    }

    protected void onCreateHeaderView() {

    }

    protected void onPositionTrackerCreated() {

    }

    /**
     * For a HeaderView whose parent fragment is a TabListener and whose layout has a sticky frame,
     * the real header goes into the sticky frame. The list then receives only a blank Space of the
     * header's total height, so the first rows start below the floating header.
     */
    protected void addHeaderView(View view) {
        if(view instanceof HeaderView) {
            headerView = (HeaderView) view;
            if(getParentFragment() instanceof HeaderView.TabListener) {
                if(stickyViewFrameLayout != null) {
                    Space space = new Space(view.getContext());

                    ViewGroup.LayoutParams lp;
                    // A ListView needs AbsListView.LayoutParams on its header children; other list
                    // types get FrameLayout params.
                    if(listView() instanceof ListView) {
                        lp = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                headerView.getTotalHeight()
                        );
                    }
                    else {
                        lp = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                headerView.getTotalHeight()
                        );
                    }
                    space.setLayoutParams(lp);
                    view = space;
                    headerView.setTabListener((HeaderView.TabListener) getParentFragment());
                    stickyViewFrameLayout.setStickyHeader(headerView, view);

                    // Pushes the floating spinner down by the header height so it is not hidden
                    // behind the sticky header.
                    if(shouldHaveFooter()) {
                        getFooterFrame(FLOATING).setPadding(0, headerView.getTotalHeight(), 0, 0);
                    }
                }
            }
        }
        else {
            // Non-header views clear headerView, so later offsets such as addEmptyView's padding
            // and setPositionFor's tab offset fall back to 0.
            headerView = null;
        }

        // AbsListView itself has no addHeaderView, so the view is added only for these two types;
        // any other list type never shows it.
        if(listView() instanceof ListView) {
            ((ListView)listView()).addHeaderView(view);
        }
        else if(listView() instanceof HeaderGridView) {
            ((HeaderGridView)listView()).addHeaderView(view);
        }
    }

    /**
     * The top padding grows by the header height and the bottom padding is replaced by it. With a
     * 120px header and 10px top padding, the top becomes 130 and the bottom becomes 120. The view
     * is wrapped in a ScrollViewPlus whose scrolling drives onScroll(View, int). The wrapper is
     * inserted at index 0 of the list's parent, which must be a FrameLayout, so it sits behind the
     * list.
     */
    protected void addEmptyView(View view) {
        // leave room for the header
        int headerHeight = headerView == null ? 0 : headerView.getTotalHeight();
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + headerHeight,
                view.getPaddingRight(), headerHeight);

        //setup scroll view plus
        emptyViewScrollView = new ScrollViewPlus(view.getContext());
        emptyViewScrollView.setId(R.id.scroll_view_id);
        emptyViewScrollView.setOnScrollListener(this);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        );
        emptyViewScrollView.addView(view, fl);

        //add it to the frame layout behind the list view
        ((FrameLayout)listView().getParent()).addView(emptyViewScrollView, 0,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        listView().setEmptyView(emptyViewScrollView);
    }

    protected int getGridColumnsResId() {
        return 0;
    }

    /**
     * Null when no manager exists yet for the current spinner position.
     */
    protected RequestManager getCurrentManager() {
        return managers.get(getSpinnerPosition());
    }

    /**
     * Flag 512 turns off request handling throughout the class: no tracker id, no manager setup,
     * no status listener, and no request scroll listener. Otherwise the request URL is the id, so
     * fragments with the same request share a tracker.
     */
    protected String getPositionTrackerId() {
        return hasFlag(512) ? null : getRequestBuilder().toUrl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Restores the tracker and the retained marker written by onSaveInstanceState.
            positionTracker = savedInstanceState.getParcelable(KEY_TRACKER);
            wasRetained = savedInstanceState.getBoolean(KEY_WAS_RETAINED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutId(), container, false);

        // can be null
        pullToRefreshLayout = ((HeartPullToRefresh)v.findViewById(ptrId()));

        if(pullToRefreshLayout instanceof StickyViewFrameLayout) {
            this.stickyViewFrameLayout = (StickyViewFrameLayout) pullToRefreshLayout;
        }

        listView = (AbsListView) v.findViewById(listId());
        // Without clipping, rows scroll through the padding area instead of being cut off at its
        // edge.
        listView.setClipToPadding(false);

        // Unless flag 4 is set, the bottom padding is replaced with 52dp and the other three sides
        // are kept.
        if (!hasFlag(4)) {
            int paddings[] = new int[] {
                listView.getPaddingLeft(),
                listView.getPaddingTop(),
                listView.getPaddingRight(),
                Tools.dp2px(52)
            };

            listView.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        }

        if (pullToRefreshLayout != null && getActivity() != null) {
            // Flag 16 sets up the layout without this fragment as its refresh listener and without
            // allChildrenArePullable.
            if (!hasFlag(16)) {
                ActionBarPullToRefresh.from(getActivity())
                            .allChildrenArePullable()
                            .listener(this)
                            .setup(pullToRefreshLayout);
            } else {
               ActionBarPullToRefresh.from(getActivity())
                            .setup(pullToRefreshLayout);
            }
        }

        // The column count comes from an integer resource, applied only to grids when the subclass
        // returns a positive resource id.
        if (listView instanceof HeaderGridView && getGridColumnsResId() > 0) {
            ((HeaderGridView) listView).setNumColumns(getResources().getInteger(getGridColumnsResId()));
        }

        //manually add it
        if(shouldHaveFooter()) {
            ((ListView)listView()).addFooterView(getFooterFrame(ON_LIST));
        }

        // Unless flag 128 is set, this adds a view to pullToRefreshLayout, so the layout must
        // provide a pull-to-refresh view in that case.
        configureScrollToTop();

        //add header view
        onCreateHeaderView();

        //now bind to adapter
        listView.setAdapter(adapter());

        // remove it if it was added, not needed anymore
        if(shouldHaveFooter()) {
            ((ListView)listView()).removeFooterView(getFooterFrame(ON_LIST));
        }

        // Adding a footer before setAdapter and removing it afterwards leaves ListView wrapping
        // the adapter in a HeaderViewListAdapter. That is what lets _onRequestStatusChanged add
        // the on-list footer later and lets getHeaderCount find the wrapper.
        return v;
    }

    @Override
    public void onResume() {
        // create the tracker before setup list request manager
        String id = getPositionTrackerId();
        if(id != null) {
            // A tracker restored from the bundle is kept, but a newer one registered under the
            // same id replaces it.
            if (positionTracker == null) {
                positionTracker = ListPositionTracker.get(id);
            }
            else {
                // make sure we keep updated version of position tracker
                ListPositionTracker updatedTracker = ListPositionTracker.getUpdatedTracker(id);
                if(updatedTracker != null) positionTracker = updatedTracker;
            }

            // Runs before setupListRequestManager, which reads the tracker's minId for the first
            // request.
            onPositionTrackerCreated();
        }

        super.onResume();

        if(!hasFlag(512)) {
            setupListRequestManager();
        }

        if(positionTracker != null) {
            // For PhotosFragment the two entries are passed to setPositionFor as the last id and
            // the current id.
            String[] data = positionTracker.onResume();

            // A pending scroll-to-top takes precedence over restoring the saved position.
            if (scrollToTopAndPostponeRefresh) {
                scrollToTopAndPostponeRefresh = false;
                scrollToTopAndPostponeRefresh();
            }
            else if(this instanceof PhotosFragment) {
                setPositionFor(data[0], data[1]);
            }
        }
    }

    @Override protected void onBecomeVisible() {
        super.onBecomeVisible();

        // note that a list fragment might get created
        // BUT never shown
        if(!hasFlag(512)) {
            // Registration happens here rather than on creation, because a list fragment can be
            // created without ever being shown.
            RequestStatus.get().setMonitoredRequest(requestTag());
            RequestStatus.get().addListener(this);
        }

        // Initial footer state mirrors the current request status; later changes arrive through
        // onRequestStatusChanged.
        if (shouldHaveFooter()) {
            boolean status = RequestStatus.get().getStatus();

            //update footer
            int visibility = status ? View.VISIBLE : View.GONE;
            getFooter(ON_LIST).setVisibility(visibility);

            // Flag 1024 keeps the floating spinner and its frame hidden whatever the status is.
            if (hasFlag(1024)) {
                getFooter(FLOATING).setVisibility(visibility = View.GONE);
                getFooterFrame(FLOATING).setVisibility(View.GONE);
            }
            else {
                getFooter(FLOATING).setVisibility(visibility);
            }
        }

        if (positionTracker != null) {
            positionTracker.onBecomeVisible();
        }

        // Scroll and touch listeners are attached only while visible and are removed in
        // onBecomeInvisible.
        attachMotionDetection();
    };

    @Override protected void onBecomeInvisible() {
        super.onBecomeInvisible();

        if(!hasFlag(512)) {
            RequestStatus.get().removeListener(this);
        }

        detachMotionDetection();
    };

    /**
     * For PhotosFragment, the saved state is the storage id of the child with the tallest visible
     * part. With visible heights 40, 300 and 120 and first visible position 5, position 6 is
     * chosen. The position is looked up in the list's own adapter, which may include header rows.
     * Other subclasses save the first visible position as a string. Any exception leaves the state
     * null.
     */
    @Override
    public void onPause() {
        super.onPause();
        // get the id of the most visible object in the view

        String state = null;

        if(this instanceof PhotosFragment) {
            try {
                AbsListView listView = listView();
                ListAdapter adapter = listView.getAdapter();

                Rect r = new Rect();
                int position = 0;
                int height = 0;

                Object object;
                for (int i = 0; i < listView().getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    child.getLocalVisibleRect(r);

                    if(r.height() > height) {
                        height = r.height();
                        position = i + listView.getFirstVisiblePosition();
                    }
                }

                object = adapter.getItem(position);
                if (object != null) {
                    state = getStorageInstance().id(object);
                }
            } catch(Exception e) {
                state = null;
            }
        }
        else {
            // format int
            state = Integer.toString(listView().getFirstVisiblePosition());
        }

        if(positionTracker != null) {
            // The state is stored together with the spinner position it belongs to.
            positionTracker.onPause(state, getSpinnerPosition());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(positionTracker != null) {
            outState.putParcelable(KEY_TRACKER, positionTracker);
        }

        // Once state has been saved, onDestroy no longer recycles the manager.
        shouldRecycle = shouldRetain = false;
        shouldRetain = !wasRetained;
        // The recreated instance reads this in onCreate as wasRetained.
        outState.putBoolean(KEY_WAS_RETAINED, true);
    }

    @Override
    public void onDestroy() {
        // After a save, recycling is off and retaining depends on wasRetained. Without a save,
        // only recycle runs.
        if(rm != null) {
            if (shouldRetain) {
                rm.retain();
            }
            if (shouldRecycle) {
                rm.recycle();
            }
        }
        super.onDestroy();
    }

    public AbsListView listView() {
        return listView;
    }

    protected void setTransactionListener(RequestManager.TransactionListener transactionListener) {
        if(this.rm != null) {
            this.rm.setTransactionListener(transactionListener);
        }
        this.transactionListener = transactionListener;
    }

    /**
     * Null until setupListRequestManager has bound a manager.
     */
    protected Storage.List getRequestManagerList() {
        return rm != null ? rm.list : null;
    }

    /**
     * Binds the manager for the current spinner position and creates it first if needed. A new
     * manager gets the subclass hook, a copy of the request builder adjusted by
     * setRequestParameters, and the tracker's min id as its starting point. It is then stored in
     * managers. Binding rewires the scroll listener, the adapter data and the transaction
     * listener.
     */
    private void setupListRequestManager() {
        int spinnerPosition = getSpinnerPosition();

        // get the manager for the spinner position
        RequestManager rm = managers.get(spinnerPosition);
        if (rm == null) {
            rm = new RequestManager();
            onRequestManagerCreated(rm);

            // get initial min
            String min = positionTracker != null ? positionTracker.minId() : null;
            RequestBuilder request = getRequestBuilder().copy();
            String listName = setRequestParameters(request, spinnerPosition);
            ListStorageRequestExecutor sre = request
                    .with(App.the().account())
                    .metaTag(requestTag())
                    .storeList(getStorageInstance().classname())
                    .in(getStorageInstance());

            if (!TextUtils.isEmpty(listName)) {
                rm.forceName(listName);
            }

            // Reverse ordering is turned on only when the request meta contains this key; its
            // value is not checked.
            rm.setInverseOrder(request.meta != null && request.meta.containsKey("NavIntent.metaKey.reverseOrder"));

            // pass arguments and storage values to the request manager and set it as bootstrap
            rm.setBootstrapInfo(getArguments(), getStorageInstance());

            // A scroll-to-top requested before resume also postpones refresh on managers created
            // in the meantime.
            if (scrollToTopAndPostponeRefresh) {
                rm.postponeRefresh();
            }

            rm.manage(sre, App.queue, min);
            managers.put(spinnerPosition, rm);
        }

        // The list view must already exist, so this may only run after onCreateView.
        if(listView == null) {
            throw new IllegalStateException("listView must not be null");
        }
        else {
            // The previous manager loses the transaction listener so that only the bound manager
            // reports transactions.
            if (this.rm != rm && this.rm != null) {
                this.rm.setTransactionListener(null);
            }

            this.rm = rm;
            requestManagerScrollListener().setManager(rm);
            adapter().replace(rm.list);
            rm.setTransactionListener(transactionListener);
        }
    }

    /**
     * Used when the spinner position changes. It resets the tracker, switches managers, jumps to
     * the top, and reveals the sticky view and header.
     */
    protected void notifyRequestManagerPositionChanged() {
        // notify ListPositionTracker
        if(positionTracker != null) {
            positionTracker.reset();
        }

        // set up request manager
        setupListRequestManager();
        listView.setSelection(0);

        // show sticky view
        if(stickyViewFrameLayout != null) {
            stickyViewFrameLayout.show();
        }

        // show header view
        if(headerView != null) {
            headerView.forceScroll(0f);
        }
    }

    /**
     * Does nothing before a manager is bound.
     */
    public void startRefresh() {
        if (rm != null) {
            rm.enqueueFront(App.queue);
        }
    }

    /**
     * While resumed, the scroll is posted so it runs after pending layout, and refresh is
     * postponed on the current manager. Otherwise the flag defers both to onResume and to
     * setupListRequestManager.
     */
    public void scrollToTopAndPostponeRefresh() {
        if (isResumed()) {
            listView().post(scrollToTopRunnable);
            RequestManager rm = getCurrentManager();
            if (rm != null) {
                rm.postponeRefresh();
            }
        }
        else {
            scrollToTopAndPostponeRefresh = true;
        }
    }

    public void scrollToTop() {
        listView().setSelection(0);
        if (headerView != null) {
            headerView.forceScroll(0f);
        }

        if(stickyViewFrameLayout != null) {
            stickyViewFrameLayout.show();
        }
    }

    /**
     * The footer is requested by flag 1 or 32 on this fragment, or by flag 1 on a parent
     * navigation fragment. Flag 256 or a non-ListView then disables it, so the ListView casts in
     * footer code depend on this check.
     */
    private boolean shouldHaveFooter() {
        boolean should = hasFlag(1) || hasFlag(32);

        if(!should && getParentFragment() instanceof AbstractNavigationFragment) {
            should = ((AbstractNavigationFragment)getParentFragment()).hasFlag(1);
        }

        return should && !hasFlag(256) && listView() instanceof ListView;
    }

    /**
     * Index of the spinner that floats in the pull-to-refresh layout, as opposed to ON_LIST, the
     * list footer view.
     */
    private static final int FLOATING = 0;
    private static final int ON_LIST = 1;

    private View getFooter(int what) {
        generateFooterAndFrame();
        return footerReal[what];
    }

    private View getFooterFrame(int what) {
        generateFooterAndFrame();
        return footerFrame[what];
    }

    private View footerReal[];
    private View footerFrame[];

    /**
     * Builds both footers once, lazily, so the activity must be attached on first use. Each is a
     * FrameLayout holding a 48dp view centred horizontally; the floating one gets a 48dp top
     * margin. The two spinner drawables are loaded once into static fields, and each footer gets
     * its own RotateDrawableCompat around them. The view starts GONE.
     */
    private void generateFooterAndFrame() {
        if (footerFrame == null) {
            footerReal = new View[2];
            footerFrame = new View[2];
            for(int i = 0; i < 2; i++) {
                footerFrame[i]  = new FrameLayout(getActivity());
                if(sInnerDrawable == null) {
                    sInnerDrawable = App.the().getResources().getDrawable(R.drawable.spinner_76_inner_holo);
                }
                if(sOuterDrawable == null) {
                    sOuterDrawable = App.the().getResources().getDrawable(R.drawable.spinner_76_outer_holo);
                }
                footerReal[i] = new View(getActivity());
                Drawable d = new RotateDrawableCompat(sInnerDrawable, sOuterDrawable).period(3000f);
                d.setLevel(1);
                footerReal[i].setBackgroundDrawable(d);
                footerReal[i].setVisibility(View.GONE);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = i == ON_LIST ? 0 : Tools.dp2px(48);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.width = lp.height = Tools.dp2px(48);
                ((FrameLayout)footerFrame[i]).addView(footerReal[i], lp);
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Forced front fetch values go in first and the ptr entry second, so on a key clash ptr
        // wins.
        HashMap<String, String> meta = new HashMap<>();
        meta.putAll(ListStorageRequestExecutor.forceFrontFetch());
        meta.putAll(ptrParam());
        if(rm != null) {
            rm.enqueueFront(App.queue, meta);
        }

        // The header is reloaded even when no manager is bound yet.
        if(headerView != null) {
            headerView.reload();
        }
    }

    @Override
    public void onRequestStatusChanged(boolean active, boolean isPtr) {
        // it happens ;(
        try {
            _onRequestStatusChanged(active, isPtr);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Completes pull-to-refresh when requests stop. When the adapter count is above 2, the
     * floating spinner is removed and the on-list footer is shown while active. The count includes
     * wrapped header rows, so 1 header plus 2 items already counts 3. Shorter lists toggle the
     * floating spinner by adding or removing its frame, unless flag 1024 hides it.
     */
    public void _onRequestStatusChanged(boolean active, boolean isPtr) {
        if(pullToRefreshLayout != null && !active) {
            pullToRefreshLayout.setRefreshComplete();
        }

        if(shouldHaveFooter()) {
            //footer setup
            if(listView().getAdapter() != null && listView().getAdapter().getCount() > 2) {
                //remove the footer if list is long enough
                if(pullToRefreshLayout != null) {
                    if (pullToRefreshLayout.equals(getFooterFrame(FLOATING).getParent())) {
                        pullToRefreshLayout.removeView(getFooterFrame(FLOATING));
                    }
                }

                //add it manually
                if(((ListView)listView()).getFooterViewsCount() == 0) {
                    ((ListView)listView()).addFooterView(getFooterFrame(ON_LIST));
                }

                getFooter(ON_LIST).setVisibility(active ? View.VISIBLE : View.GONE);
            }
            else {
                if(hasFlag(1024)) {
                    getFooterFrame(FLOATING).setVisibility(View.GONE);
                    getFooter(FLOATING).setVisibility(View.GONE);
                }
                else {
                    if(active) {
                        if(pullToRefreshLayout != null) {
                            getFooter(FLOATING).setVisibility(View.VISIBLE);
                            pullToRefreshLayout.addView(getFooterFrame(FLOATING));
                        }
                    } else {
                        if(pullToRefreshLayout != null) {
                            pullToRefreshLayout.removeView(getFooterFrame(FLOATING));
                        }
                    }
                }
            }
        }
    }

    /**
     * Shared by all instances and loaded from application resources on first footer creation.
     */
    private static Drawable sInnerDrawable;
    private static Drawable sOuterDrawable;

    /**
     * Extra request meta that marks a fetch as started by pull-to-refresh.
     */
    private static HashMap<String, String> ptrParam() {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("ptr", "true");
        return hm;
    }

    private RequestManagerScrollListener rmScrollListener;
    /**
     * Created lazily with whatever manager is bound at that moment; setupListRequestManager calls
     * setManager on each rebind.
     */
    private RequestManagerScrollListener requestManagerScrollListener() {
        if(rmScrollListener == null) {
            rmScrollListener = new RequestManagerScrollListener(rm, App.queue);
        }
        return rmScrollListener;
    }

    private AbsListView.OnScrollListener picassoScrollListener;
    private AbsListView.OnScrollListener picassoScrollListener() {
        if(picassoScrollListener == null) {
            picassoScrollListener = new PicassoScrollListener(App.the());
        }
        return picassoScrollListener;
    }

    /**
     * Subclasses supply the adapter, base request, storage and monitoring tag used by the request
     * setup above.
     */
    public abstract com.obvitro.zeppelin.ListAdapter adapter();
    public abstract RequestBuilder getRequestBuilder();
    public abstract Storage getStorageInstance();
    public abstract String requestTag();

    /**
     * Called once for each newly created manager, before its request and bootstrap info are
     * configured.
     */
    protected void onRequestManagerCreated(RequestManager rm) {

    }

    /**
     * currentId falls back to lastId. A GridAdapter resolves the position itself; other adapters
     * are scanned for the item whose storage id matches. A selection of 0 means either the first
     * item or no match, and both go to the top with the sticky view shown. Otherwise the target is
     * shifted by the header count and placed below the tabs. With 1 header, selection 7 and a 96px
     * tab height, a ListView gets setSelectionFromTop(8, 96).
     */
    private void setPositionFor(String lastId, String currentId) {
        AbsListView listView = listView();
        ListAdapter adapter = getUnwrappedAdapter();
        int selection = 0;

        if(adapter != null) {
            if (currentId == null) {
                currentId = lastId;
            }

            if (currentId != null) {
                if (adapter instanceof GridAdapter) {
                    selection = ((GridAdapter) adapter).getPositionForItem(currentId);
                } else {
                    Object object;
                    String id;
                    for (int i = 0; i < adapter.getCount(); i++) {
                        object = adapter.getItem(i);
                        if (object == null) {
                            continue;
                        }

                        id = getStorageInstance().id(object);
                        if (currentId.equals(id)) {
                            selection = i;
                            break;
                        }
                    }
                }
            }

            if (selection == 0) {
                if(stickyViewFrameLayout != null) {
                    stickyViewFrameLayout.show();
                }
                listView.setSelection(0);
            } else {
                if(stickyViewFrameLayout != null) {
                    stickyViewFrameLayout.hide();
                }

                int offset = headerView == null ? 0 : headerView.getTabsHeight();
                if(offset > 0) {
                    if(listView instanceof ListView) {
                        ((ListView) listView).setSelectionFromTop(getHeaderCount() + selection, offset);
                    }
                    else {
                        // A grid has no setSelectionFromTop, so it uses a smooth scroll with a
                        // duration of 1ms.
                        listView.smoothScrollToPositionFromTop(getHeaderCount() + selection, offset, 1);
                    }
                }
                else {
                    listView.setSelection(getHeaderCount() + selection);
                }
            }
        }
    }

    /**
     * Strips the header wrapper so indices match data positions rather than list rows.
     */
    private ListAdapter getUnwrappedAdapter() {
        ListAdapter adapter = listView.getAdapter();

        if(adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        }
        else if(listView instanceof HeaderGridView) {
            adapter = ((HeaderGridView)listView).getWrappedAdapter();
        }

        return adapter;
    }

    /**
     * Returns 0 when the adapter is not wrapped.
     */
    private int getHeaderCount() {
        ListAdapter adapter = listView.getAdapter();

        if(adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter)adapter).getHeadersCount();
        }
        else if(adapter instanceof HeaderGridView.HeaderViewGridAdapter) {
            return ((HeaderGridView.HeaderViewGridAdapter)adapter).getHeadersCount();
        }

        return 0;
    }

    /**
     * Posted by scrollToTopAndPostponeRefresh so the scroll runs on the list's message queue after
     * pending layout.
     */
    private Runnable scrollToTopRunnable = new Runnable() {

        @Override
        public void run() {
            scrollToTop();
        }
    };

    private ScrollToTopAttacher scrollToTopAttacher;

    /**
     * Places a hidden image button at the bottom left of the pull-to-refresh layout;
     * ScrollToTopAttacher then receives scroll and motion events for it.
     */
    private void configureScrollToTop() {
        if(!hasFlag(128)) {
            ImageView view = new ImageView(getActivity());
            view.setImageResource(R.drawable.xml_scroll_to_top);
            view.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_normal_big);
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_big);
            pullToRefreshLayout.addView(view, lp);

            scrollToTopAttacher = new ScrollToTopAttacher(view, this);
        }
    }

    @Override
    public void onClick(View v) {
        scrollToTop();
    }

    // motion detection
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        // Fans list scroll events out to the pixel detector, the scroll-to-top attacher, the
        // request manager listener (skipped under flag 512), and Picasso. pixelScrollDetector is
        // never null here, because attachMotionDetection creates it before installing this
        // listener.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            pixelScrollDetector.onScrollStateChanged(view, scrollState);

            if(scrollToTopAttacher != null) {
                scrollToTopAttacher.onScrollStateChanged(view, scrollState);
            }

            if(!hasFlag(512)) {
                requestManagerScrollListener().onScrollStateChanged(view, scrollState);
            }

            picassoScrollListener().onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            pixelScrollDetector.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

            if(scrollToTopAttacher != null) {
                scrollToTopAttacher.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            if(!hasFlag(512)) {
                requestManagerScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            picassoScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    };

    /**
     * Created lazily in attachMotionDetection and kept across visibility changes.
     */
    private UpDwMotionDetector upDwMotionDetector;
    private PixelScrollDetector pixelScrollDetector;
    private ArrayList<UpDownListener> upDownListeners = new ArrayList<>();
    private ArrayList<PixelScrollListener> pixelScrollListeners = new ArrayList<>();

    // overrides for children
    protected void onFlingUp() {

    }

    protected void onFlingDown() {

    }

    protected void onFingerUp() {

    }

    /**
     * Hooks for subclasses; each runs first, before registered listeners, the activity and the
     * parent fragment.
     */
    protected void onFingerScroll(float y, float velocityY) {

    }

    protected void onListScroll(AbsListView view, float y) {

    }
    // ---

    public void addUpDownListener(UpDownListener l) {
        // Duplicate registrations are ignored, so each listener is called once per event.
        if(!upDownListeners.contains(l)) {
            upDownListeners.add(l);
        }
    }

    public void removeUpDownListener(UpDownListener l) {
        upDownListeners.remove(l);
    }

    public void addPixelScrollListener(PixelScrollListener l) {
        if(!pixelScrollListeners.contains(l)) {
            pixelScrollListeners.add(l);
        }
    }

    public void removePixelScrollListener(PixelScrollListener l) {
        pixelScrollListeners.remove(l);
    }

    private UpDwMotionDetector.UpDownListener upDownListener = new UpDwMotionDetector.UpDownListener() {

        // Each motion event goes, in order, to the subclass hook, the registered listeners, the
        // activity and the parent fragment if they implement UpDownListener, and then the
        // scroll-to-top attacher.
        @Override
        public void onFlingUp() {
            // override able
            ListFragment.this.onFlingUp();

            // reg
            for(UpDwMotionDetector.UpDownListener l : upDownListeners) {
                l.onFlingUp();
            }

            // act
            if(getActivity() instanceof UpDownListener) {
                ((UpDwMotionDetector.UpDownListener)getActivity()).onFlingUp();
            }

            // parent
            if(getParentFragment() instanceof UpDownListener) {
                ((UpDwMotionDetector.UpDownListener)getParentFragment()).onFlingUp();
            }

            if(scrollToTopAttacher != null) {
                scrollToTopAttacher.onFlingUp();
            }
        }

        @Override
        public void onFlingDown() {
            // override able
            ListFragment.this.onFlingDown();

            // reg
            for(UpDwMotionDetector.UpDownListener l : upDownListeners) {
                l.onFlingDown();
            }

            // act
            if(getActivity() instanceof UpDownListener) {
                ((UpDwMotionDetector.UpDownListener)getActivity()).onFlingDown();
            }

            // parent
            if(getParentFragment() instanceof UpDownListener) {
                ((UpDwMotionDetector.UpDownListener)getParentFragment()).onFlingDown();
            }

            if(scrollToTopAttacher != null) {
                scrollToTopAttacher.onFlingDown();
            }
        }

        @Override
        public void onFingerUp() {
            // override able
            ListFragment.this.onFingerUp();

            // reg
            for(UpDwMotionDetector.UpDownListener l : upDownListeners) {
                l.onFingerUp();
            }

            // act
            if(getActivity() instanceof UpDownListener) {
                ((UpDwMotionDetector.UpDownListener)getActivity()).onFingerUp();
            }

            // parent
            if(getParentFragment() instanceof UpDownListener) {
                ((UpDwMotionDetector.UpDownListener)getParentFragment()).onFingerUp();
            }

            if(scrollToTopAttacher != null) {
                scrollToTopAttacher.onFingerUp();
            }
        }

        @Override
        public void onScroll(float y, float velocityY) {
            // override able
            ListFragment.this.onFingerScroll(y, velocityY);

            // reg
            for(UpDwMotionDetector.UpDownListener l : upDownListeners) {
                l.onScroll(y, velocityY);
            }

            // act
            if(getActivity() instanceof UpDownListener) {
                ((UpDwMotionDetector.UpDownListener)getActivity()).onScroll(y, velocityY);
            }

            // parent
            if(getParentFragment() instanceof UpDownListener) {
                ((UpDwMotionDetector.UpDownListener)getParentFragment()).onScroll(y, velocityY);
            }

            if(scrollToTopAttacher != null) {
                scrollToTopAttacher.onScroll(y, velocityY);
            }
        }
    };

    private PixelScrollListener pixelScrollListener = new PixelScrollListener() {

        // Pixel scroll offsets go, in order, to the subclass hook, the sticky layout, the header,
        // the registered listeners, the activity, and the parent fragment.
        @Override
        public void onScroll(AbsListView view, float y) {
            // inside listener
            ListFragment.this.onListScroll(view, y);

            // apply to layout (inside listener)
            if(stickyViewFrameLayout != null) {
                stickyViewFrameLayout.recalculatePosition(y);
            }

            // apply to header (inside listener)
            if(headerView != null) {
                headerView.onScroll(y);
            }

            // reg
            for(PixelScrollListener l : pixelScrollListeners) {
                l.onScroll(view, y);
            }

            // act
            if(getActivity() instanceof PixelScrollListener) {
                ((PixelScrollListener)getActivity()).onScroll(view, y);
            }

            // parent
            if(getParentFragment() instanceof PixelScrollListener) {
                ((PixelScrollListener)getParentFragment()).onScroll(view, y);
            }
        }
    };

    /**
     * Scrolling of the empty-view ScrollViewPlus offsets the sticky layout and header, just as
     * list scrolling does.
     */
    @Override
    public void onScroll(View v, int y) {
        if(stickyViewFrameLayout != null) {
            stickyViewFrameLayout.offset(y);
        }

        if(headerView != null) {
            headerView.onScroll(y);
        }
    }

    /**
     * Detectors are created once and reused. syncState runs before the scroll listener is
     * installed so that the first offsets start from the list's current position.
     */
    private void attachMotionDetection() {
        if(upDwMotionDetector == null) {
            upDwMotionDetector = new UpDwMotionDetector(getActivity(), upDownListener);
        }

        if(pixelScrollDetector == null) {
            pixelScrollDetector = new PixelScrollDetector(pixelScrollListener);
        }

        pixelScrollDetector.syncState(listView());
        listView().setOnScrollListener(onScrollListener);
        listView().setOnTouchListener(upDwMotionDetector);

        if(scrollToTopAttacher != null) {
            scrollToTopAttacher.sync(listView());
        }
    }

    private void detachMotionDetection() {
        listView().setOnScrollListener(null);
        listView().setOnTouchListener(null);
        // Resumes any Picasso requests paused under this tag, so they don't stay paused once
        // scroll events stop arriving.
        Picasso.with(App.the()).resumeTag("picasso_tag");
    }
}
