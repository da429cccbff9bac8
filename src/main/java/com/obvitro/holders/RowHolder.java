/*
 * Binds an Album to a title and a square cover in a list row. A tap on the row posts OnTap.Album
 * with the row's data and position. ButterKnife fills the two view fields in create, and bind uses
 * them after that.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.sdk.Album;
import com.squareup.picasso.Picasso;

/**
 * An album as a list row (favourite albums, album search): its cover and name; a tap posts
 * OnTap.Album on the screen's bus.
 */
@Layout(R.layout.holder_row)
public class RowHolder extends GenericHolder<Album> {

    @BindView(R.id.title) TextView title;
    @BindView(R.id.image) ImageView image;

    public RowHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        // This must run before bind, which dereferences title and image.
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // data and position are read when the tap happens, so they reflect the latest
                // bind.
                BusService.get(getContext()).post(new OnTap.Album(data, v, 0, position));
            }
        });
    }

    @Override
    public void bind(Album album, int position) {
        title.setText(album.name);
        // The thumbnail's side in pixels, as Tools.dp2px returns it for 48.
        int side = Tools.dp2px(48);
        if (album.coverPhoto != null && UserAgreementFragment.canIntoInternetz()) {
            Picasso.with(App.the()).load(Tools.getSquareThumbnail(side, album.coverPhoto.file_id)).tag(App.PICASSO_TAG).into(image);
        } else {
            // Cancelling stops a pending load for a previous album from landing in this recycled
            // row after the grey fill is set.
            Picasso.with(App.the()).cancelRequest(image);
            image.setImageResource(R.color.txt_greyed);
        }
    }
}
