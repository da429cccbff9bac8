/*
 * Shows one photo, picked by the photo id in the fragment arguments, and turns taps on its detail
 * view into navigation, like requests and tracking events. The photo comes from PhotoStorage, or
 * from a serialized copy in the arguments when storage has none. While resumed, the fragment
 * subscribes to storage for its photo id and enqueues a fetch into that storage. Each storage
 * update either redraws the view or, on delete, closes the screen. The same tag built from the
 * photo id names the fragment, labels the fetch request and selects the request that RequestStatus
 * monitors.
 */
package com.cybetor.obvitro.fragment;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Space;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.BaseActivity;
import com.cybetor.obvitro.FullscreenActivity;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.RequestStatus;
import com.cybetor.obvitro.navi.NavigationIntent;
import com.cybetor.obvitro.storage.PhotoStorage;
import com.cybetor.obvitro.tasks.EE_LikePhotoTask;
import com.cybetor.obvitro.utils.Debounce;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.utils.Track;
import com.cybetor.obvitro.widgets.PhotoDetailView;
import com.cybetor.obvitro.widgets.PhotoOptions;
import com.obvitro.chips.Linkify;
import com.obvitro.mjolnir.RequestBuilder;
import com.obvitro.sdk.ObviTro;
import com.obvitro.sdk.OpenEdit;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.obvitro.storage.Storage;

public class SinglePhotoFragment extends AbstractNavigationFragment implements Storage.Subscription, PhotoDetailView.Listener {

    private static final String TAG = "SinglePhotoFragment.tag.";
    /**
     * Built once in onCreate and reused on every onResume, so each resume starts a new fetch of
     * the same photo.
     */
    private RequestBuilder rb;

    /**
     * One tag per photo id, for example "SinglePhotoFragment.tag.42" for id "42". It is used both
     * as the fragment tag and as the request meta tag.
     */
    public static String tag(String photoId) {
        return TAG + photoId;
    }

    @Override
    protected boolean isActionBarFragment() {
        return true;
    }

    /**
     * Returns the fragment already held by fm under this photo's tag, with its existing arguments
     * kept. Only a new instance gets args set.
     */
    public static SinglePhotoFragment getOrCreate(FragmentManager fm, Bundle args) {
        SinglePhotoFragment fragment = (SinglePhotoFragment) fm.findFragmentByTag(tag(args.getString("NavIntent.key.photoId")));
        if(fragment == null) {
            fragment = new SinglePhotoFragment();
            fragment.setArguments(args);
        }
        return fragment;
    }

    private String photoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreateView and every storage callback read this id, so the "NavIntent.key.photoId"
        // argument must be present.
        photoId = getArguments().getString("NavIntent.key.photoId");

        rb = ObviTro.photo(photoId)
                .defaults()
                .with(App.the().account())
                .metaTag(tag(photoId));
    }

    private PhotoDetailView photoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_single_photo, container, false);
        photoView = (PhotoDetailView) v.findViewById(R.id.single_photo_photo);
        photoView.setListener(this);

        Space footer = new Space(getActivity());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tools.dp2px(52));
        footer.setLayoutParams(lp);

        photoView.addView(footer);

        // Storage wins over the arguments copy because it may hold newer data. If neither has the
        // photo, the view stays empty until the fetch started in onResume triggers onUpdate.
        Photo photo = PhotoStorage.getInstance().get(photoId);
        if(photo != null) {
            photoView.setPhoto(photo);
        } else {
            photo = (Photo) getArguments().getSerializable("NavIntent.key.photoFromNews");
            if(photo != null) {
                photoView.setPhoto(photo);
            }
        }

        return v;
    }

    /* Lifecycling */

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing before the fetch is enqueued means the result written to PhotoStorage
        // reaches onUpdate.
        PhotoStorage.getInstance().subscribe(photoId, this);
        rb.storeObject(Photo.class).in(PhotoStorage.getInstance()).fetch(null).enqueue(App.queue);
    }

    @Override
    protected void onBecomeVisible() {
        super.onBecomeVisible();
        // Uses the same string as the meta tag set on rb, so the monitored request is this
        // screen's fetch.
        RequestStatus.get().setMonitoredRequest(tag(photoId));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the subscribe in onResume, so no onUpdate arrives while paused.
        PhotoStorage.getInstance().unsubscribe(photoId, this);
    }

    @Override
    public String getPageName() {
        return "single_photo";
    }

    @Override
    public void onUpdate(Storage.Subscription.Action action) {

        // On "delete" the screen is closed. With an empty back stack this fragment is the
        // activity's only page, so the activity finishes; otherwise one back-stack entry is
        // popped.
        if(action.name.equals("delete")) {
            // gotta close fragment
            if(getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                getActivity().finish();
            } else {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else {
            // invalidate part of data
            Photo photo = PhotoStorage.getInstance().get(photoId);
            if(photo != null) {
                photoView.setPhoto(photo);
            }
        }
    }

    @Override
    public void onUserClicked(View v, Photo photo, User user) {
        getNavigation().navigateTo(NavigationIntent.getUserProfile(user));
    }

    @Override
    public void onPhotoClicked(View v, Photo photo, String cachedUrl, PointF lastTouchPoint) {
        Track.event("photo open");
        if(getActivity()!=null) {
            Intent intent = FullscreenActivity.launchIntent(getActivity(), cachedUrl, photo);

            PointF point = new PointF();
            // getLocationInWindow fills only indices 0 and 1. Only the y value is passed on, so
            // point.x stays 0.
            int[] listViewPosition = new int[4];
            v.getLocationInWindow(listViewPosition);
            point.y = listViewPosition[1];
            FullscreenActivity.startFromView(v, intent, lastTouchPoint, point);
        }
    }

    @Override
    public void onPhotoDoubleTap(View v, Photo photo) {
        // Every click handler here passes the same "click" key and 333 to Debounce.d. A true
        // result drops the tap.
        if(Debounce.d("click", 333)) return;
        // A double tap only adds a like and never removes one.
        if (!photo.liked) {
            new EE_LikePhotoTask(photo.id, true, null).start(getActivity());
        }
    }

    @Override
    public void onLikeClicked(View v, Photo photo) {
        if(Debounce.d("click", 333)) return;
        // Sends the opposite of the current liked flag, so the button toggles.
        new EE_LikePhotoTask(photo.id, !photo.liked, null).start(getActivity());
    }

    @Override
    public void onLikersListClicked(View v, Photo photo) {
        if(Debounce.d("click", 333)) return;
        Track.event("likers");
        gotoInteractions(photo, false, false);
    }

    @Override
    public void onCommentsListClicked(View v, Photo photo) {
        if(Debounce.d("click", 333)) return;
        Track.event("comment");
        gotoInteractions(photo, true, false);
    }

    @Override
    public void onCommentButtonClicked(View v, Photo photo) {
        if(Debounce.d("click", 333)) return;
        Track.event("comment");
        gotoInteractions(photo, true, true);
    }

    /**
     * firstTab picks the first tab of the interactions screen (comments here, likers when false).
     * showKeyboard is true only for the comment button.
     */
    private void gotoInteractions(Photo photo, boolean firstTab, boolean showKeyboard) {
        getNavigation().navigateTo(NavigationIntent.getInteractions(photo, photo.id, null, firstTab, showKeyboard));
    }

    @Override
    public void onBubbleClicked(View v, Photo photo, Linkify.Entity entity) {
        if(Debounce.d("click", 333)) return;
        getNavigation().navigateTo(NavigationIntent.handleBubbleEntity(entity, getActivity()));
    }

    @Override
    public void onMenuClicked(View v, Photo photo) {
        PhotoOptions.show(v, photo, null, false);
    }

    @Override
    public void onOpenEditTap(View v, Photo photo, OpenEdit openEdit) {
        OpenEditDialogFragment.show(v, (BaseActivity) getActivity(), openEdit, photo.id);
    }

    @Override
    public void onTBSUFollowTap(View v, Photo photo) {

    }

}
