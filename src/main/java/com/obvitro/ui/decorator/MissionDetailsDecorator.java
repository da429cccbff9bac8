/*
 * Shows a mission's sample photos in a recycler, with a mission description header in grid mode
 * and a send button inflated into the extras stub. On scope entry it takes the mission from
 * storage or, failing that, from the serialized argument. It fills a named photo list from the
 * mission's sample photos, enqueues a mission fetch and subscribes for photo pushes. The
 * missionUpdates subscription later rewrites that same list and header. View-bound objects
 * (resolver, context factory, adapter, header) are built lazily and released in onDropView, while
 * the subscription and photo list last until onExitScope.
 */
package com.obvitro.ui.decorator;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import butterknife.BindView;

import com.cybetor.obvitro.fragment.decorator.GridDecorator;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.storage.MissionsStorage;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.MissionDescriptionView;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.generics.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.holders.GridPhotoHolder;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.SmarterSwipeRefreshLayout;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.ui.view.OttoFloatingActionButton;

import java.util.ArrayList;

import mortar.MortarScope;

public class MissionDetailsDecorator extends BindableDeco implements Deco.InstigateGetAdapter, Deco.InstigateGetContextFactory, Deco.InstigateGetFABData, ListPositionDecorator.ListName {

    private GenericPotatoAdapter adapter;
    private GenericResolver resolver;
    private GenericContextFactory contextFactory;
    @Nullable @BindView(R.id.recycler) RecyclerView recycler;
    @Nullable @BindView(R.id.refresh) SmarterSwipeRefreshLayout refresh;

    private Mission mission;
    private String missionId;
    MissionsStorage.MissionPhotoPush missionPhotoPush;

    private Storage<Photo>.List _missionPhotos;
    private MissionDescriptionView headerView;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // The arguments must hold a serialized Mission under this key; if it is absent,
        // getSerializable returns null and reading its id throws.
        Mission bundleMission = (Mission) decorated.getArguments().getSerializable("NavIntent.key.mission");
        this.missionId = bundleMission.id;
        // Prefers the stored copy, which a previous fetch may have refreshed, and keeps the
        // argument snapshot only when storage has nothing for this id.
        this.mission = MissionsStorage.getInstance().get(missionId);
        if (mission == null){
            mission = bundleMission;
        }
        // Clearing first makes the list hold exactly this mission's sample photos, even if the
        // named list already had entries from an earlier scope.
        missionPhotos().clear();
        // A null sample list is normalized to empty so addAll here and the header always get a
        // list.
        if (mission.samplePhotos == null){
            mission.samplePhotos = new ArrayList<>();
        }
        missionPhotos().addAll(mission.samplePhotos);

        // download new mission entity
        RequestBuilder rb = getDecorators().getRequestBuilder();
        rb.storeObject(Mission.class).in(MissionsStorage.getInstance()).fetch(null).enqueue(App.queue);

        // The returned handle must be passed back to unsubscribeWithPhotoPush in onExitScope,
        // together with the mission and the same subscription object.
        missionPhotoPush = MissionsStorage.getInstance().subscribeWithPhotoPush(mission, missionUpdates);
    }

    @Override
    public void onTakeView(View view, Bundle bundle) {
        // create floating action button
        ViewStub submitToMissionStub = (ViewStub) view.findViewById(R.id.extras_stub);
        submitToMissionStub.setLayoutResource(R.layout.mission_send_button);
        View submitToMission = submitToMissionStub.inflate();

        // Elevation is given in dp and converted to pixels, so 8 dp scales with screen density.
        ViewCompat.setElevation(submitToMission, Tools.dp2px(8));
        submitToMission.setOnClickListener(new OttoFloatingActionButton.OnTap());
        super.onTakeView(view, bundle);
    }

    @Override
    public void onDropView(View view) {
        // The resolver was built over this context factory and the adapter over the resolver, so
        // all three are dropped together and getAdapter rebuilds them for the next view.
        headerView = null;
        if (adapter != null){
            adapter.tearDown();
            adapter = null;
        }
        if (contextFactory != null){
            contextFactory.tearDownServices();
            contextFactory = null;
        }
        resolver = null;
        super.onDropView(view);
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();
        MissionsStorage.getInstance().unsubscribeWithPhotoPush(mission, missionUpdates, missionPhotoPush);
        mission = null;
        // Nulling the list makes missionPhotos() obtain it again by name on the next scope entry.
        _missionPhotos = null;
    }

    @Override
    public RecyclerView.Adapter getAdapter(Context context) {
        // The resolver is cached while the view lives, but a new adapter is made on every call,
        // always over the same photo list that missionUpdates rewrites.
        if (resolver == null){
            resolver = new GenericResolver(getContextFactory())
                    .dummyHolder(new DummyHolder.Builder())
                    .registerHolder(GridPhotoHolder.class);

            // custom holders - blergh
            RequestDecorator.resolveHolders(resolver, decorated.getArguments());
            // The resolver gets its own Bundle holding the arguments' mappings, so changes to the
            // resolver's bundle do not alter the fragment's arguments.
            resolver.setBundle(new Bundle(decorated.getArguments()));
        }
        adapter = new GenericPotatoAdapter<>(resolver, missionPhotos());
        return adapter;
    }

    @Override
    public void setupRecycler(RecyclerView recyclerView, WrapAdapter wrapAdapter, GenericAdapter potatoAdapter) {
        // The header exists only in grid mode; keeping it in headerView lets missionUpdates
        // refresh its text when new data arrives.
        if (GridDecorator.isGrid(decorated.getArguments())){
            headerView = new MissionDescriptionView(recyclerView.getContext());
            headerView.setMission(mission);
            wrapAdapter.addHeader(headerView);
        }
    }

    @Override
    public GenericContextFactory getContextFactory() {
        // Returns null until the decorated fragment has a view; after that one factory is reused
        // until onDropView tears down its services.
        if (decorated.view() != null && contextFactory == null){
            contextFactory = new GenericContextFactory();
        }
        return contextFactory;
    }

    @Override
    public Object getFABData() {
        return mission;
    }

    Storage<Photo>.List missionPhotos(){
        if (_missionPhotos == null){
            // The list name is derived from the mission id, so every decorator for the same
            // mission reaches the same named list in PhotoStorage.
            _missionPhotos = PhotoStorage.getInstance().obtainList(missionListName(missionId()));
        }
        return _missionPhotos;
    }

    /**
     * Public and static so other code can build the same list name; for example, id "42" gives
     * "mission_local_id42".
     */
    public static String missionListName(String missionId){
        return "mission_local_id" + missionId;
    }

    String missionId() {
        if (missionId != null){
            final Mission m = (Mission) decorated.getArguments().getSerializable("NavIntent.key.mission");
            missionId = m.id;
        }
        return missionId;
    }

    /**
     * Updates where the stored mission is missing or has no sample photos are ignored, so an empty
     * refresh never wipes the photos already shown. Otherwise the clear and insert are made on a
     * transaction and committed together.
     */
    private Storage.Subscription missionUpdates = new Storage.Subscription() {
        @Override
        public void onUpdate(Storage.Subscription.Action what) {
            Mission tmp = MissionsStorage.getInstance().get(missionId);
            if (tmp != null && tmp.samplePhotos != null && tmp.samplePhotos.size() != 0) {
                mission = tmp;
                Storage<Photo>.List transaction = missionPhotos().transaction();
                transaction.clear();
                transaction.addAll(0, mission.samplePhotos);
                transaction.commit();

                if (headerView != null){
                    headerView.setMission(mission);
                }
            }
        }
    };

    @Override
    public String getListName() {
        // Falls back to an empty name when obtaining the list throws.
        String s = "";
        try {
            s = missionPhotos().getName();
        } catch (Exception e) {}
        return s;
    }
}
