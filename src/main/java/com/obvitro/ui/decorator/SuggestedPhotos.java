/*
 * Shows a three-column grid of photo files taken from the indexer's Realm: groups that are
 * scanned, whose image is indexed and carries no marker owned by the signed-in user. Each call to
 * show() runs the query again, copies the image paths into a plain list and installs a fresh
 * adapter over that list. The group_switch button flips byScore and calls show() again, so the
 * grid is rebuilt on every toggle. With no indexer or no account, the list stays empty and the
 * empty state is shown.
 */
package com.obvitro.ui.decorator;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.cybetor.obvitro.AccountUtils;
import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.indexer.Roll;
import com.obvitro.indexer.model.Group;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The suggested photos: the best photo of each moment the indexer scanned, except those the user
 * uploaded. group_switch sorts them by score or by time.
 */
public class SuggestedPhotos extends BindableDeco implements Deco.InstigateGetLayoutId {

    View rvContainer;
    RecyclerView rv;
    ViewSwitcher currentStatus;
    View indicator;
    View header_title;
    View swipe_hint;
    ImageView group_switch;

    private boolean byScore;

    /** The scanned groups of the user's suggestions, the newest first when desc. */
    public static RealmResults<Group> query(Realm realm, String userId, boolean desc) {
        // Leaves out any group whose image has a marker owned by userId, and orders the rest by
        // createdAt in the direction desc picks.
        return realm.where(Group.class)
                .equalTo("scanned", true)
                .equalTo("image.isIndexed", true)
                .not().equalTo("image.markers.owner", userId)
                .findAll()
                .sort("createdAt", desc ? Sort.DESCENDING : Sort.ASCENDING);
    }

    @Override
    public int getLayoutId() {
        return R.layout.suggested_photos;
    }

    @Override
    public void onTakeView(View view, Bundle savedViewState) {
        super.onTakeView(view, savedViewState);
        rv.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        group_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byScore = !byScore;
                show();
            }
        });
        show();
    }

    private void show() {
        final List<String> paths = new ArrayList<>();
        if (Roll.canIHaz() && AccountUtils.hasAccount()) {
            try (Realm realm = Roll.get()) {
                RealmResults<Group> groups = query(realm, AccountUtils.account().id, true);
                // The score order is a second sort on top of the newest-first results.
                if (byScore) groups = groups.sort("boostedScore", Sort.DESCENDING);
                // The paths are copied out while the Realm is open, because it closes at the end
                // of this try block; the adapter keeps only these strings and no live Realm
                // objects.
                for (Group g : groups) paths.add(g.getImage().getPath());
            }
        }
        // The indicator shows only when the list is empty while the indexer is available. With no
        // account and an available indexer it still shows.
        indicator.setVisibility(paths.isEmpty() && Roll.canIHaz() ? View.VISIBLE : View.GONE);
        // The switcher's child 0 is the empty state and child 1 is the grid.
        currentStatus.setDisplayedChild(paths.isEmpty() ? 0 : 1);

        // Each cell is 120 dp tall, converted to pixels. The same size is used as the square that
        // Picasso decodes to.
        final int side = Tools.dp2px(120);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Decoding at side by side keeps memory near the cell size. The shared
                // App.PICASSO_TAG lets these requests be paused or cancelled as a group.
                Picasso.with(holder.itemView.getContext()).load(new File(paths.get(position)))
                        .resize(side, side).centerCrop().tag(App.PICASSO_TAG).into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return paths.size();
            }
        });
    }
}
