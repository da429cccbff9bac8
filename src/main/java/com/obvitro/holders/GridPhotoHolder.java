/*
 * Shows one photo of a grid, sized by the GridSpanSizeLookup from the grid's context, and posts
 * taps on that context's bus. create fetches the lookup and the image view once. bind asks the
 * lookup for layout params by position and keeps the result as the view's tag. It then loads a
 * thumbnail that fits the computed height, or shows only a grey placeholder when canIntoInternetz
 * is false.
 */
package com.obvitro.holders;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.adapter.GridSpanSizeLookup;
import com.cybetor.obvitro.bus.BusService;
import com.cybetor.obvitro.bus.OnTap;
import com.cybetor.obvitro.fragment.UserAgreementFragment;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.view.AdvImageView;
import com.squareup.picasso.Picasso;

/**
 * A photo of a feed's grid (GridDecorator), sized by the grid's span lookup; a tap opens it.
 */
@Layout(R.layout.safe_photo_grid)
public class GridPhotoHolder extends GenericHolder<Photo> {

    private GridSpanSizeLookup spanSizeLookup;
    private AdvImageView img;
    private Drawable placeholder;

    public GridPhotoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        // This is null when the context holds no lookup, and then bind does nothing.
        spanSizeLookup = (GridSpanSizeLookup) GenericContextFactory.getService(getContext(), GridSpanSizeLookup.GRID_LOOKUP_SERVICE);
        img = (AdvImageView) itemView.findViewById(R.id.root);
        placeholder = new ColorDrawable(App.the().getResources().getColor(R.color.txt_greyed));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current data is read at tap time, so a recycled view reports the
                // photo it was last bound to.
                BusService.get(getContext()).post(new OnTap.Photo(data, v, 0));
            }
        });
    }

    @Override
    public void bind(Photo photo, int position) {
        if (spanSizeLookup == null) return;
        GridSpanSizeLookup.GridData gridData = spanSizeLookup.setLayoutParams(itemView, img, position);
        // The computed grid data is stored on the view so it can be read back from the view later.
        itemView.setTag(gridData);
        if (UserAgreementFragment.canIntoInternetz()) {
            Picasso.with(App.the())
                    .load(Tools.getThumbnailPathByHeight(gridData.height, photo))
                    .tag(App.PICASSO_TAG)
                    .placeholder(placeholder)
                    .into(img);
        } else {
            img.setImageDrawable(placeholder);
        }
    }
}
