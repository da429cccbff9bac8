/*
 * Fills the collapsing header of a mission screen with the mission's backdrop image, deadline,
 * photo count, title and partner line, and keeps them current. The mission comes from an
 * ObservableMission looked up by an id from the arguments. A weakly held MissionListener is
 * registered from onStart to onStop; on each update it sets the texts and backdrop and passes the
 * title to the fragment's decorators. Header views are bound only when the fragment is not inside
 * a ViewPagerFragment, and the backdrop is also refreshed on every global layout so the image can
 * be sized to the view.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.fragment.RecyclerViewFragment;
import com.cybetor.obvitro.fragment.ViewPagerFragment;
import com.cybetor.obvitro.navi.Transition;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.observable.AbstractObservableData;
import com.obvitro.observable.ObservableMission;
import com.obvitro.sdk.Mission;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.util.MissionPrettyTime;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MissionHeaderInstigator extends Decorator
        implements ViewTreeObserver.OnGlobalLayoutListener, Decorator.HeaderInstigator, Decorator.TitleInstigator {
    @BindView(R.id.backdrop) ImageView backdrop;
    @BindView(R.id.mission_time) TextView time;
    @BindView(R.id.mission_photos) TextView photos;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.subtitle) TextView subtitle;

    /**
     * Set in onCreate and cleared in onDestroy; the listener reaches the decorators through it.
     */
    RecyclerViewFragment fragment;
    MissionListener listener;
    ObservableMission observableMission;
    String missionId;
    private AppBarLayout appBarLayout;

    @Override public void onCreate(Fragment fragment, @Nullable Bundle savedInstanceState) {
        this.fragment = (RecyclerViewFragment) fragment;
        // A missing key leaves the id null, and that null is passed on to ObservableMission.get.
        this.missionId = fragment.getArguments().getString("NavIntent.key.missionId");
        // Created once per fragment instance and torn down only in onDestroy, so it outlives view
        // recreation.
        listener = new MissionListener(this);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looked up again for each new view; onStart and onStop depend on it being set.
        observableMission = ObservableMission.get(missionId);
    }

    @Override public void onDestroyView() {
        observableMission = null;

        // backdrop is bound only when onHeaderCreated ran outside a pager, so the null check
        // covers the case where no layout listener was added.
        if (backdrop != null) {
            ViewTreeObserver vto = backdrop.getViewTreeObserver();
            vto.removeGlobalOnLayoutListener(this);
            backdrop = null;
        }

        appBarLayout = null;
    }

    @Override public void onDestroy() {
        if (listener != null) {
            listener.tearDown();
            listener = null;
        }
        fragment = null;
    }

    @Override public void onStart() {
        // listen
        observableMission.addListener(listener);
    }

    @Override public void onStop() {
        // unlisten
        observableMission.removeListener(listener);
    }

    @Override public int getHeaderViewLayoutId() {
        return R.layout.view_missions_header;
    }

    @Override public void onHeaderCreated(View root, AppBarLayout appBarLayout) {
        // Inside a ViewPagerFragment nothing is bound, leaving backdrop and the text views null.
        if (isInsideViewPager()) {
            return;
        }

        ButterKnife.bind(this, root);

        ViewTreeObserver vto = backdrop.getViewTreeObserver();
        // The listener fires on every layout pass, which lets setBackdrop run again once backdrop
        // has a real size.
        vto.addOnGlobalLayoutListener(this);

        this.appBarLayout = appBarLayout;
    }

    @Override public void onGlobalLayout() {
        if (observableMission != null
                && observableMission.getData() != null) {
            setBackdrop(observableMission.getData().headerPhoto);
        }
    }

    private boolean isInsideViewPager() {
        return fragment != null
                && fragment.getParentFragment() instanceof ViewPagerFragment;
    }

    /**
     * Picks the image in order: a bitmap held by Transition for this mission, then a Picasso load
     * of headerPhoto sized to the view, otherwise the primary colour. For example, a 1080x600
     * backdrop asks Tools for a thumbnail by width 1080, then resizes and center-crops it to
     * 1080x600.
     */
    private void setBackdrop(Photo headerPhoto) {
        if (backdrop != null) {
            Mission mission = observableMission.getData();

            if (mission != null) {
                Bitmap transfer = Transition.load(mission);
                if (transfer != null) {
                    Drawable drawable = new BitmapDrawable(backdrop.getResources(), transfer);
                    backdrop.setImageDrawable(drawable);
                    // A transition bitmap takes priority and skips the network load.
                    return;
                }
            }

            // A zero width or height means the view has not been laid out yet; the colour is shown
            // and onGlobalLayout tries again later.
            if (headerPhoto != null && backdrop.getWidth() > 0 && backdrop.getHeight() > 0) {
                int width = backdrop.getWidth();
                int height = backdrop.getHeight();
                String url = Tools.getThumbnailPathByWidth(width, headerPhoto);
                Picasso.with(App.the())
                        .load(url)
                        .tag(App.PICASSO_TAG)
                        .resize(width, height)

                        .centerCrop()
                        .placeholder(R.color.colorPrimary)
                        .error(R.color.colorPrimary)
                        .into(backdrop)
                ;
            } else {
                backdrop.setImageResource(R.color.colorPrimary);
            }
        }
    }

    /**
     * Holds the instigator weakly, so a registered listener does not keep the decorator reachable;
     * tearDown clears the reference for good.
     */
    static class MissionListener implements AbstractObservableData.ObservableDataListener<Mission> {
        WeakReference<MissionHeaderInstigator> _instigator;

        public MissionListener(MissionHeaderInstigator instigator) {
            _instigator = new WeakReference<>(instigator);
        }

        @Override public void onDataUpdate(Mission mission) {
            // After tearDown the reference is null, so late callbacks are ignored.
            if (_instigator == null) {
                // this is a callback after the listener has been removed
                return;
            }
            MissionHeaderInstigator instigator = _instigator.get();
            if (instigator == null) {
                return;
            }

            // A null header photo leaves the current backdrop as it is.
            if (mission.headerPhoto != null) {
                instigator.setBackdrop(mission.headerPhoto);
            }

            // A null field on the mission or an unbound text view stops the text updates here
            // without affecting the title hand-off below.
            try {
                // Give a live update to the delta time
                long now = System.currentTimeMillis();
                long deadlineMillis = (mission.deadline * 1000);
                CharSequence deadline;
                // A deadline of zero or less shows no time; otherwise the value is taken as
                // seconds and multiplied by 1000, so 90 becomes 90000 ms, before MissionPrettyTime
                // formats it.
                if (mission.deadline <= 0) {
                    deadline = "";
                } else {
                    deadline = new MissionPrettyTime().format(new Date(mission.deadline * 1000));
                }

                instigator.time.setText(deadline.toString().trim());
                instigator.title.setText(mission.title);
                instigator.subtitle.setText(
                        TextUtils.isEmpty(mission.partnerName) ?
                                "" :
                                App.the().getResources().getString(R.string.missions_by, mission.partnerName)
                );
                // Long.MIN_VALUE marks an unknown total and shows as empty text, just like a
                // missing album.
                instigator.photos.setText(
                        mission.album == null ? "" :
                                mission.album.totalPhotos == Long.MIN_VALUE ? "" : String.valueOf(mission.album.totalPhotos)
                );
            } catch (NullPointerException ignored) {}

            // This runs outside the try, so the title still reaches the fragment's decorators when
            // the header views are unbound.
            instigator.fragment.decorators().invokeOnNewTitle(mission.title);
        }

        void tearDown() {
            // Clearing and nulling the reference makes any later callback return early.
            _instigator.clear();
            _instigator = null;
        }
    }
}
