/*
 * Turns a recycler fragment into a mission detail screen: the mission's sample photos fill a grid
 * adapter, an optional description header sits above them, and a send button stands in for the
 * camera FAB. onCreate seeds a per-fragment photo list from stored or passed-in mission data and
 * queues a fetch into MissionsStorage. getAdapter builds the adapter over that same list. While
 * the fragment is resumed, a storage subscription copies updated sample photos into the list and
 * refreshes the header. The current mission object is also handed out as FAB data.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.storage.MissionsStorage;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.widgets.MissionDescriptionView;
import com.obvitro.generics.GenericAdapter;
import com.obvitro.generics.GenericPotatoAdapter;
import com.obvitro.generics.GenericResolver;
import com.obvitro.holders.DummyHolder;
import com.obvitro.holders.GridPhotoHolder;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.recyclerviewtools.adapter.WrapAdapter;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.storage.Storage;
import com.obvitro.ui.view.OttoFloatingActionButton;

import java.util.ArrayList;

public class MissionDetailsDecorator extends Decorator
        implements Decorator.FABDataInstigator, Decorator.RecyclerAdapterInstigator, Decorator.RecyclerDecorator {
    private RecyclerViewFragment fragment;
    private Mission mission;
    private MissionDescriptionView headerView;
    private GenericResolver resolver;
    private GenericPotatoAdapter adapter;
    private String missionId;
    /**
     * Handle returned by subscribeWithPhotoPush in onResume; it is passed back when unsubscribing
     * in onPause.
     */
    MissionsStorage.MissionPhotoPush missionPhotoPush;
    private Storage<Photo>.List _missionPhotos;

    @Override public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.fragment = (RecyclerViewFragment) fragment;

        // The mission must be in the arguments under this key, or the next line fails with
        // NullPointerException.
        Mission mission = (Mission) fragment.getArguments().getSerializable("NavIntent.key.mission");
        missionId = mission.id;

        // The copy in MissionsStorage is preferred; the serialized argument is used only when
        // storage has no entry for this id.
        this.mission = MissionsStorage.getInstance().get(missionId);
        if (this.mission == null) {
            this.mission = mission;
        }

        // The list comes from PhotoStorage by fragment tag and can already hold entries, so it is
        // emptied before the sample photos are added.
        missionPhotos().clear();
        // A null sample list is replaced with an empty one, so addAll here and later readers of
        // the field always get a list.
        if (this.mission.samplePhotos == null) {
            this.mission.samplePhotos = new ArrayList<>();
        }
        missionPhotos().addAll(this.mission.samplePhotos);

        RequestBuilder request = missionRequest(missionId);
        // Other decorators on the fragment get to adjust the request before it is sent.
        this.fragment.decorators().onConfigureRequest(request);

        // A restored fragment skips the fetch and works from what is already stored.
        if (savedInstanceState == null) {
            // The response is stored as a Mission in MissionsStorage rather than handled here, and
            // fetch gets a null callback.
            request.storeObject(Mission.class).in(MissionsStorage.getInstance()).fetch(null).enqueue(App.queue);
        }
    }

    /**
     * Lazily obtains the photo list keyed by the fragment tag and caches it until onDestroy;
     * fragment must still be set on the first call.
     */
    Storage<Photo>.List missionPhotos() {
        if (_missionPhotos == null) {
            _missionPhotos = PhotoStorage.getInstance().obtainList("mission_local_id" + fragment.getTag());
        }
        return _missionPhotos;
    }

    @Override
    public void onDestroy() {
        fragment = null;
        mission = null;
        _missionPhotos = null;
    }

    @Override public RecyclerView.Adapter getAdapter(Decorators decorators) {
        resolver = new GenericResolver(fragment.contextFactory)
                .dummyHolder(new DummyHolder.Builder())
                .registerHolder(GridPhotoHolder.class)
        ;

        // The resolver gets a copy of the arguments rather than the fragment's own bundle.
        resolver.setBundle(new Bundle(fragment.getArguments()));

        // Adapter and subscription share the list from missionPhotos, so changes committed to it
        // are what the grid shows.
        adapter = new GenericPotatoAdapter(resolver, missionPhotos());

        registerResolver(resolver, fragment);

        return adapter;
    }

    @Override public void setupRecycler(RecyclerViewFragment fragment, RecyclerView recycler, WrapAdapter wrapperAdapter, GenericAdapter adapter) {
        // The description header is added only in grid mode; otherwise headerView stays null and
        // the subscription skips it.
        if (GridDecorator.isGrid(fragment.getArguments())) {
            headerView = new MissionDescriptionView(fragment.getActivity());
            headerView.setMission(mission);
            wrapperAdapter.addHeader(headerView);
        }
    }

    private Storage.Subscription missionUpdates = new Storage.Subscription() {
        @Override public void onUpdate(Storage.Subscription.Action action) {
            Mission mission = MissionsStorage.getInstance().get(missionId);
            // An update with no sample photos leaves both the list and the held mission unchanged.
            if (mission == null || mission.samplePhotos == null || mission.samplePhotos.size() == 0) {
                // no Photos to show
                return;
            }

            MissionDetailsDecorator.this.mission = mission;

            // Clear and refill go through a transaction and take effect on commit.
            Storage<Photo>.List transaction = missionPhotos().transaction();
            transaction.clear();
            transaction.addAll(0, MissionDetailsDecorator.this.mission.samplePhotos);
            transaction.commit();

            if (headerView != null) {
                headerView.setMission(MissionDetailsDecorator.this.mission);
            }
        }
    };

    @Override public void onResume() {
        // Subscribes only while resumed; the returned handle is kept for the matching unsubscribe.
        missionPhotoPush = MissionsStorage.getInstance().subscribeWithPhotoPush(mission, missionUpdates);
    }

    @Override public void onPause() {
        MissionsStorage.getInstance().unsubscribeWithPhotoPush(mission, missionUpdates, missionPhotoPush);
    }

    @Override public Object getFABData() {
        return mission;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // The layout must contain camera_fab inside a CoordinatorLayout. Its behaviour is removed
        // and it is hidden and turned off, but it still serves as the click listener of the send
        // button below.
        OttoFloatingActionButton fab = (OttoFloatingActionButton) view.findViewById(R.id.camera_fab);
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        lp.setBehavior(null);
        fab.setVisibility(View.GONE);
        fab.turnOff();

        ViewStub stub = (ViewStub) view.findViewById(R.id.extras_stub);
        // The layout resource has to be set before inflate, and a ViewStub can be inflated only
        // once.
        stub.setLayoutResource(R.layout.mission_send_button);

        View sendToMission = stub.inflate();
        ViewCompat.setElevation(sendToMission, Tools.dp2px(8));
        sendToMission.setOnClickListener(fab);

        // Pull-to-refresh is turned off on this screen.
        fragment.refresh.setEnabled(false);
    }

    /**
     * Builds the mission request with default options and the app's current account.
     */
    public static RequestBuilder missionRequest(String id) {
        return ObviTro.mission(id)
                .defaults()
                .with(App.the().account());
    }
}
