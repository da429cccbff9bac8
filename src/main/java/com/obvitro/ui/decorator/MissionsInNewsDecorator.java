/*
 * Injects a missions block at the top of another list as headers: a see-all row, a dismissible
 * banner until it is closed, a fixed horizontal row of missions and a section row. On scope entry
 * a RequestManager loads the missions list into MissionsStorage, and this object subscribes to
 * that list. Each update runs syncBackdrop, a UiRunnable built around run(), which copies up to a
 * configured number of missions into the inner adapter. The inner adapter, resolver and context
 * factory are created lazily in a chain and released with the view. The request manager and
 * subscription live until onExitScope.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.Fixed;
import com.cybetor.obvitro.adapter.SimpleSeparatorDecorator;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.MissionsStorage;
import com.cybetor.obvitro.utils.Persistence;
import com.cybetor.obvitro.utils.UiRunnable;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.holders.MissionHolder;
import com.obvitro.mjolnir.ListStorageRequestExecutor;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Mission;
import com.obvitro.storage.Storage;
import com.obvitro.zeppelin.RequestManager;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mortar.MortarScope;

public class MissionsInNewsDecorator extends BindableDeco implements View.OnClickListener, Storage.Subscription, Runnable {

    RequestManager rm;
    /**
     * Set in onEnterScope and nulled in onExitScope; onUpdate swallows the NullPointerException
     * that a late update then raises.
     */
    Runnable syncBackdrop;
    GenericResolver _resolver;
    GenericContextFactory _contextFactory;
    Adapter _missionAdapter;
    /**
     * root also serves as the guard that makes setupRecycler add its headers once per view.
     */
    View markusHeader, root;
    RecyclerView missionRecycler;

    /**
     * Persistence key for the flag recording that the banner was dismissed.
     */
    private static final String KEY_GREEN_BANNER = "com.cybetor.obvitro.fragment.decorator.key.mission_in_news_banner";
    /**
     * Nicknames for which the see-all label gets the primary text color.
     */
    private static final List<String> EXCLUDED_USERS = Arrays.asList("qauser_one", "qauser_two");
    public static final String TAG = MissionsInNewsDecorator.class.getSimpleName();

    GenericContextFactory contextFactory(){
        if (_contextFactory == null){
            // The factory carries the in-news size for mission holders. resolver() is built on
            // this factory and missionAdapter() on the resolver, so the first missionAdapter()
            // call creates all three.
            _contextFactory = new GenericContextFactory()
                    .registerService(MissionHolder.SIZE, MissionHolder.Size.inNews())
            ;
        }
        return _contextFactory;
    }

    GenericResolver resolver(){
        if (_resolver == null){
            _resolver = new GenericResolver(contextFactory())
                    .dummyHolder(new DummyHolder.Builder())
                    .registerHolder(MissionHolder.class)
            ;
        }
        return _resolver;
    }

    Adapter missionAdapter(){
        if (_missionAdapter == null){
            _missionAdapter = new Adapter(resolver());
        }
        return _missionAdapter;
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        syncBackdrop = new UiRunnable(this);
        rm = new RequestManager();
        RequestBuilder rb = NavigationIntent.missions.copy();
        ListStorageRequestExecutor sre = rb
                .with(App.the().account())
                .metaTag(rb.toUrl())
                .storeList(Mission.class)
                .in(MissionsStorage.getInstance());
        // The request URL is used both as the meta tag and, prefixed with "requestFront_", as the
        // manager's default tag; a URL u gives the tag "requestFront_u".
        String tag = rb.toUrl();
        String requestFrontTag = "requestFront_" + tag;

        rm.setDefaultTag(requestFrontTag);
        rm.manage(sre, App.queue, 0);
        // From here on, changes to the managed list call onUpdate; onExitScope unsubscribes before
        // tearing the manager down.
        rm.list.subscribe(this);
    }

    @Override
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        // setupRecycler may run again for the same view; the root check keeps headers from being
        // added twice until onDropView clears root.
        if (root == null) {
            Context context = recyclerView.getContext();
            root = LayoutInflater.from(context).inflate(R.layout.news_mission, recyclerView, false);
            missionRecycler = (RecyclerView) root.findViewById(R.id.mission_recycler);
            int innerPadding = root.getResources().getDimensionPixelSize(R.dimen.news_mission_item_padding);
            int outerPadding = root.getResources().getDimensionPixelSize(R.dimen.news_mission_outside_padding);
            // Orientation 0 is LinearLayoutManager.HORIZONTAL; the manager refuses scrolling in
            // both directions, so the row stays fixed inside the outer list.
            missionRecycler.setLayoutManager(new NoScrollLayoutManager(missionRecycler.getContext(), 0, false));
            // Each item gets half the inner gap on each side, so neighbours are innerPadding
            // apart. The recycler padding of outerPadding minus that half makes the outer edges
            // total outerPadding. For example, inner 16 and outer 24 give 8 per item side and
            // padding 16, so the first item sits 24 from the edge.
            missionRecycler.addItemDecoration(new SimpleSeparatorDecorator(innerPadding / 2, 0, innerPadding / 2, 0));
            missionRecycler.setPadding(outerPadding - innerPadding / 2, 0, outerPadding - innerPadding / 2, 0);
            missionRecycler.setAdapter(missionAdapter());

            // Headers are added in this sequence: see-all row, optional banner, mission row,
            // section row.
            wrapAdapter.addHeader(markusHeader = LayoutInflater.from(context).inflate(R.layout.row_see_all_missions, recyclerView, false));

            // The banner appears only until it has once been dismissed, since the flag is stored
            // persistently.
            boolean bannerSeen = Persistence.getB(KEY_GREEN_BANNER);
            if (!bannerSeen) {
                final View banner = LayoutInflater.from(context).inflate(R.layout.mission_banner, recyclerView, false);
                banner.findViewById(R.id.mission_banner_x).setOnClickListener(
                        new RemoveBannerClickListener(banner, wrapAdapter));
                wrapAdapter.addHeader(banner);
            }

            markusHeader.findViewById(R.id.more_missions).setOnClickListener(this);

            // Any failure reading the account's nickname is ignored, and the label keeps its
            // default color.
            try {
                if (EXCLUDED_USERS.contains(App.the().account().user.nickname)) {
                    ((TextView) markusHeader.findViewById(R.id.more_missions)).setTextColor(recyclerView.getResources().getColorStateList(R.color.xml_material_text_color_primary));
                }
            } catch (Exception ignored) { }

            wrapAdapter.addHeader(root);
            wrapAdapter.addHeader(LayoutInflater.from(context).inflate(R.layout.section_row, null, false));
            // Fills the inner adapter at once from any list already loaded, rather than waiting
            // for the next storage update.
            syncBackdrop.run();
        }
    }

    @Override
    public void onDropView(View view) {
        // Removing the click listener stops the old header view from keeping this decorator
        // reachable.
        if (markusHeader != null)
        markusHeader.findViewById(R.id.more_missions).setOnClickListener(null);
        root = null;
        markusHeader = null;
        missionRecycler = null;
        if (_contextFactory != null){
            _contextFactory.tearDownServices();
            _contextFactory = null;
        }
        _resolver = null;
        if (_missionAdapter != null){
            _missionAdapter.tearDown();
            _missionAdapter = null;
        }
        super.onDropView(view);
    }

    @Override
    protected void onExitScope() {
        // Nulling syncBackdrop first means updates still arriving before the unsubscribe below
        // only hit the caught exception.
        syncBackdrop = null;
        if (rm != null) {
            rm.list.unsubscribe(this);
            rm.tearDown();
            rm = null;
        }
        super.onExitScope();
    }

    @Override
    public void onClick(View v) {
        // With no bus in the view's context, the tap does nothing.
        Bus bus = BusService.get(v.getContext());
        if (bus != null){
            OnTap.Missions out = null;
            switch (v.getId()){
                case R.id.more_missions:
                    out = new OnTap.Missions(null);
                    break;
            }
            bus.post(out);
        }
    }

    @Override
    public void onUpdate(Storage.Subscription.Action what) {
        try { syncBackdrop.run(); } catch (NullPointerException e) { }
    }

    @Override
    public void run() {
        // Any error, such as rm being null after scope exit or a non-Mission element, is
        // swallowed, so a late or bad run leaves the adapter unchanged.
        try { missionAdapter().setItems(rm.list); } catch (Throwable t) { }
    }

    /**
     * A linear layout manager that never scrolls, so its recycler is laid out as a fixed strip
     * inside the outer list.
     */
    private static class NoScrollLayoutManager extends Fixed.LinearLayoutManager {
        public NoScrollLayoutManager(Context context) {
            super(context);
        }

        public NoScrollLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public NoScrollLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    public static class Adapter extends GenericAdapter {

        ArrayList<Mission> items;
        /**
         * The cap on shown missions is read from resources once, when the adapter is constructed.
         */
        int maxNewsCount = App.the().getResources().getInteger(R.integer.missions_in_news);

        public Adapter(GenericResolver resolver) {
            super(resolver);
        }

        /**
         * Copies at most maxNewsCount items into a new list; with a cap of 3 and 10 missions, only
         * the first 3 are kept. Each element is cast to Mission.
         */
        public void setItems(List items){
            ArrayList<Mission> tmp = new ArrayList<>();
            for (int i = 0, n = Math.min(maxNewsCount, items.size()) ; i < n ; i ++){
                tmp.add((Mission) items.get(i));
            }
            this.items = tmp;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemCount() {
            // Reports zero items until setItems has been called.
            return items == null ? 0 : items.size();
        }
    }

    private static class RemoveBannerClickListener implements View.OnClickListener {

        private final WrapAdapter wrapAdapter;
        private final View banner;

        public RemoveBannerClickListener(View banner, WrapAdapter wrapAdapter) {
            this.wrapAdapter = wrapAdapter;
            this.banner = banner;
        }

        @Override
        public void onClick(View v) {
            // The dismissal is saved before the banner is removed, so later views skip adding it.
            Persistence.setB(KEY_GREEN_BANNER, true);
            wrapAdapter.removeHeader(banner, true);
        }
    }

}
