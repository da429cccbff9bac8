/*
 * Scrolls a recycler list or view pager to the item whose id was put in the fragment arguments, or
 * to the last item for ID_BOTTOM, once that item appears. The target is sought when the recycler
 * is set up with bootstrapped data, and again on each list update. A match is offset by the header
 * count and handed to a ScrollToPosition task that retries on the UI thread until the scroll may
 * run. didScroll, saved across recreation together with initTime, stops further attempts after a
 * non-bootstrap scroll or once TIMEOUT passes with no match.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybetor.obvitro.adapter.PhotosPagerAdapter;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.ViewPagerFragment;
import com.cybetor.obvitro.utils.Threading;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.recyclerviewtools.RecyclerViewTools;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Comment;
import com.obvitro.sdk.Photo;

import java.lang.ref.WeakReference;
import java.util.List;

public class ScrollToIdDecorator extends Decorator implements Decorator.RecyclerDecorator, GenericPotatoAdapter.SubscriptionListener {

    private static final String KEY_OBJECT_ID = "ScrollToIdDecorator.objectId";
    private static final String KEY_SMOOTH = "ScrollToIdDecorator.smooth";
    private static final String KEY_DID_SCROLL = "ScrollToIdDecorator.didScroll";
    private static final String KEY_INIT_TIME = "ScrollToIdDecorator.initTime";
    /**
     * One minute, counted from initTime, before an unmatched id is given up.
     */
    private static final long TIMEOUT = 60 * 1000;
    /**
     * 350 ms on Lollipop and later, 0 before.
     */
    private static final long SCROLL_DELAY = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 350 : 0;
    /**
     * Sentinel id that findPosition maps to the last item instead of matching an id.
     */
    public static final String ID_BOTTOM = ScrollToIdDecorator.class.getCanonicalName() + ".ID_BOTTOM";

    /**
     * Earliest wall-clock time at which a scroll may run; 0 lets it run at once.
     */
    private long minimumScrollTime = 0L;
    private boolean isResumed = false;

    public static void apply(Bundle b, String objectId) {
        b.putString(KEY_OBJECT_ID, objectId);
        append(b, ScrollToIdDecorator.class);
    }

    public static void applyScrollToTheBottom(Bundle b) {
        b.putString(KEY_OBJECT_ID, ID_BOTTOM);
        b.putBoolean(KEY_SMOOTH, true);
        append(b, ScrollToIdDecorator.class);
    }

    Fragment fragment;
    ViewPagerFragment viewPagerFragment;
    WrapAdapter wrapAdapter;
    RecyclerView recyclerView;
    String objectId;
    boolean didScroll;
    boolean smooth;
    long initTime;

    SlideShowDecorator slideShowDecorator;

    @Override
    public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.fragment = fragment;
        objectId = fragment.getArguments().getString(KEY_OBJECT_ID);
        smooth = fragment.getArguments().getBoolean(KEY_SMOOTH, false);
        if (savedInstanceState != null) {
            // Restoring initTime keeps the timeout counted from the first creation, not from each
            // recreation.
            didScroll = savedInstanceState.getBoolean(KEY_DID_SCROLL);
            initTime = savedInstanceState.getLong(KEY_INIT_TIME);
        } else {
            initTime = System.currentTimeMillis();
        }

        int incomingType = fragment.getArguments().getInt("NavIntent.key.type");
        // Only for type 10 is the scroll held back; with initTime 1000 on Lollipop or later, no
        // scroll runs before 1350.
        if (incomingType == 10) {
            minimumScrollTime = initTime + SCROLL_DELAY;
        }

        if (fragment instanceof ViewPagerFragment) {
            // A ViewPagerFragment is expected to carry a SlideShowDecorator, and this decorator
            // subscribes to it as a listener.
            slideShowDecorator = ((SlideShowDecorator) ((ViewPagerFragment) fragment).decorators().getFirstDecoratorOfType(SlideShowDecorator.class));
            slideShowDecorator.addListener(this);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        if (fragment instanceof ViewPagerFragment)
            viewPagerFragment = (ViewPagerFragment) fragment;
    }

    @Override
    public void onResume() {
        isResumed = true;
    }

    @Override
    public void onPause() {
        isResumed = false;
    }

    @Override
    public void onDestroyView() {
        viewPagerFragment = null;
        recyclerView = null;
        wrapAdapter = null;

        if (scrollToPositionRunnable != null) {
            Threading.UI.cancel(scrollToPositionRunnable);
            scrollToPositionRunnable.weakDecorator.clear();
            scrollToPositionRunnable = null;
        }
    }

    @Override
    public void onDestroy() {
        fragment = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(KEY_DID_SCROLL, didScroll);
        outState.putSerializable(KEY_INIT_TIME, initTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recycler, WrapAdapter adapter, GenericAdapter potatoAdapter) {
        // Once a scroll has been recorded, a recreated recycler is neither tracked nor scrolled
        // again.
        if (!didScroll) {
            this.recyclerView = recycler;
            this.wrapAdapter = adapter;
            GenericPotatoAdapter pa = ((GenericPotatoAdapter) potatoAdapter);
            pa.addListener(this);

            // Only bootstrapped data is searched here; other data is handled as it arrives in
            // onListUpdated.
            if (isBootstrapped()) {
                int pos = findPosition(pa, adapter, objectId);
                if (pos != -1)
                    scrollToPosition(pos);
            }
        }
    }

    /**
     * Returns an adapter position: -1 for an empty adapter or no match, otherwise the item index
     * plus the wrap adapter's headers. With 1 header, ID_BOTTOM over 20 items gives 20, and a
     * match at index 4 gives 5.
     */
    static int findPosition(GenericPotatoAdapter pa, WrapAdapter adapter, String id) {
        int pos;
        if (pa.getItemCount() == 0) {
            pos = -1;
        } else {
            int headerCount = 0;
            if (adapter != null) {
                headerCount = adapter.getHeaderCount();
            }

            if (ID_BOTTOM.equals(id)) {
                pos = pa.getItemCount() - 1 + headerCount;
            } else {
                pos = findPosition(pa.getItems(), id);
                if (pos > -1) pos += headerCount;
            }
        }
        return pos;
    }

    /**
     * Only Photo entries are compared. ID_BOTTOM gives size - 1, which is -1 for an empty list.
     */
    static int findPosition(List list, String id) {
        int position = -1;
        if (!ID_BOTTOM.equals(id)) {
            for (int i = 0; i < list.size(); i++) {
                Object o = list.get(i);
                if (o instanceof Photo) {
                    if (id.equals(idOfObject(o))) {
                        position = i;
                        break;
                    }
                }
            }
        } else {
            position = list.size() - 1;
        }
        return position;
    }

    static String idOfObject(Object o) {
        String id = null;
        if (o instanceof Photo) {
            id = ((Photo) o).id;
        } else if (o instanceof Comment) {
            id = ((Comment) o).id;
        }
        return id;
    }

    @Override
    public void onListUpdated(List data) {
        if (!didScroll && data != null && data.size() > 0) {
            int i = findPosition(data, objectId);

            // With no match more than TIMEOUT after initTime, didScroll is set so later updates
            // stop searching.
            if (i == -1 && (System.currentTimeMillis() - initTime) > TIMEOUT) {
                didScroll = true;
                return;
            }

            if (i == -1) return;

            int pos = i + (wrapAdapter != null ? wrapAdapter.getHeaderCount() : 0);

            // 'didScroll' is set only if the scroll was handled and the list is not bootstrapped
            didScroll = scrollToPosition(pos) && !isBootstrapped();
        }
    }

    private ScrollToPosition scrollToPositionRunnable;

    /**
     * Cancels any pending task first so only the latest target is scrolled to. The new task runs
     * once inside its constructor and reschedules itself if not ready. Always returns true.
     */
    protected boolean scrollToPosition(final int position) {
        if (scrollToPositionRunnable != null) {
            Threading.UI.cancel(scrollToPositionRunnable);
            scrollToPositionRunnable = null;
        }
        scrollToPositionRunnable = new ScrollToPosition(this, position);
        return true;
    }

    public boolean isBootstrapped() {
        // Uses the wrapped recycler adapter once setupRecycler has stored one, otherwise the
        // pager's adapter, so in the pager case onViewCreated must already have set
        // viewPagerFragment.
        return wrapAdapter != null ? ((GenericPotatoAdapter) wrapAdapter.getWrapped()).isBootstrapped() : ((PhotosPagerAdapter) viewPagerFragment.adapter).isInBootstrapMode();
    }

    /**
     * Keeps the decorator weakly, so a queued retry does nothing once the decorator is collected
     * or onDestroyView clears the reference.
     */
    private static class ScrollToPosition implements Runnable {

        private final int position;
        private final WeakReference<ScrollToIdDecorator> weakDecorator;

        private ScrollToPosition(ScrollToIdDecorator weakDecorator, final int position) {
            this.position = position;
            this.weakDecorator = new WeakReference<>(weakDecorator);
            run();
        }

        @Override
        public void run() {
            ScrollToIdDecorator decorator = weakDecorator.get();
            if (decorator != null) {
                // Waits until minimumScrollTime has passed and, when a pager is set, until the
                // fragment is resumed. A recycler takes precedence over the pager, and a
                // NullPointerException during the scroll is swallowed.
                if (decorator.minimumScrollTime <= System.currentTimeMillis() && (decorator.isResumed || decorator.viewPagerFragment == null)) {
                    try {
                        if (decorator.recyclerView != null) {
                            RecyclerViewTools.scrollToPosition(decorator.recyclerView, position, 0, decorator.smooth);
                        } else if (decorator.viewPagerFragment != null) {
                            decorator.viewPagerFragment.setViewPagerCurrentItem(position, false);
                        }
                    } catch (NullPointerException ignore) {

                    }
                } else {
                    // not ready to scroll yet, retry shortly
                    Threading.UI.postDelayed(this, 22);
                }
            }
        }
    }

}
