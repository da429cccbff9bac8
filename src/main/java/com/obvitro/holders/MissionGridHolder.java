/*
 * Shows one mission photo as a grid cell, sized from grid data and loaded through Picasso.
 * create() runs first: it fetches the span-size lookup, the image view, a grey placeholder and the
 * event bus, and wires a tap that posts the mission on the bus. bind() then resizes the cell, sets
 * a transition name and starts the image load. When internet consent is missing, bind() shows only
 * the placeholder.
 */
package com.obvitro.holders;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.ViewCompat;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.GridSpanSizeLookup;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.utils.Tools;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.ui.decorator.MissionDataCoordinator;
import com.obvitro.ui.decorator.MissionGridDecorator;
import com.obvitro.ui.util.BitmapCache;
import com.obvitro.ui.view.AdvImageView;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

@Layout(R.layout.safe_photo_grid)
public class MissionGridHolder extends GenericHolder<MissionDataCoordinator.MGrid> {

    private Bus bus;
    private AdvImageView img;
    private Drawable placeholder;
    private MissionGridDecorator.MissionSpanSizeLookup spanSizeLookup;

    public MissionGridHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        // The lookup comes from a context-scoped service; if it is absent, bind() returns at once
        // and the cell keeps whatever it last showed.
        spanSizeLookup = (MissionGridDecorator.MissionSpanSizeLookup) GenericContextFactory.getService(getContext(), GridSpanSizeLookup.GRID_LOOKUP_SERVICE);
        this.img = (AdvImageView) itemView.findViewById(R.id.root);
        this.placeholder = new ColorDrawable(App.the().getResources().getColor(R.color.txt_greyed));

        // An existing bus is kept, so the lookup only happens while the field is still empty.
        if(bus == null) {
            bus = BusService.get(getContext());
        }

        this.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's data when the tap happens, so the event carries the item
                // bound most recently.
                bus.post(new OnTap.Mission(data.mission, itemView, data.photo, "select_from_profile"));
            }
        });
    }

    @Override
    public void bind(MissionDataCoordinator.MGrid item, int position) {
        if (spanSizeLookup == null) return;
        // Writes the grid data under the lookup's tag id as well; the next line also stores it as
        // the untagged view tag.
        setLayoutParams(item.gridData);
        itemView.setTag(item.gridData);
        // A transition name derived from the photo's cache id lets shared-element transitions find
        // this view.
        ViewCompat.setTransitionName(itemView, BitmapCache.ofPhotos().id(item.photo));
        String path = Tools.getThumbnailPathByHeight(item.gridData.height, item.photo);

        // One placeholder drawable is reused across binds, so its alpha is reset on each bind from
        // the thumbnail path.
        placeholder.setAlpha(Tools.stringToAlpha(path));

        // With no internet consent no request is made, and img shows the grey placeholder.
        if (UserAgreementFragment.canIntoInternetz()) {
            RequestCreator rc = Picasso.with(getContext())
                    .load(path)
                    .tag(App.PICASSO_TAG)
                    .config(App.BITMAP_CONFIG);

            // A cached bitmap of the photo, when present and not recycled, replaces the grey
            // placeholder, because a recycled bitmap can no longer be drawn.
            Bitmap backup = BitmapCache.ofPhotos().get(item.photo);
            if(backup != null && !backup.isRecycled()) {
                rc.placeholder(new BitmapDrawable(img.getResources(), backup));
            } else {
                rc.placeholder(placeholder);
            }
            rc.into(img);
        } else {
            // Cancelling the pending request stops an earlier load from later overwriting the
            // placeholder in this reused view.
            Picasso.with(getContext()).cancelRequest(img);
            img.setImageDrawable(placeholder);
        }
    }

    /**
     * The cell's outer size is the content size plus margins: width 100 with left and right
     * margins of 4 gives 108. The image view gets only the bare width, and its height is left
     * unchanged.
     */
    private void setLayoutParams(GridSpanSizeLookup.GridData data) {
        itemView.setTag(R.id.grid_span_size_lookup_tag_id, data);
        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams());
        lp.width = data.width + data.margins.left + data.margins.right;
        lp.height = data.height + data.margins.top + data.margins.bottom;

        lp = ((ViewGroup.MarginLayoutParams) img.getLayoutParams());
        lp.width = data.width;
    }

}
