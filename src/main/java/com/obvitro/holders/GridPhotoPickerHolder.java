/*
 * Shows a Photo as one cell of a grid. create runs once per holder: it fetches the grid span
 * lookup from the holder's context, finds the image view, builds a grey placeholder, reads an
 * is-profile flag from the presenter's arguments, and posts a PhotoPopup event on the bus when the
 * image is tapped. bind sizes the cell for its position and loads the photo from the file path
 * held in its id, scaled to the span width while keeping its aspect ratio.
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
import com.obvitro.generics.GenericContextFactory;
import com.obvitro.generics.GenericHolder;
import com.obvitro.generics.Layout;
import com.obvitro.sdk.Photo;
import com.obvitro.ui.decorator.Presenter;
import com.obvitro.ui.view.AdvImageView;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import java.io.File;

@Layout(R.layout.safe_photo_grid)
public class GridPhotoPickerHolder extends GenericHolder<Photo> {
    private GridSpanSizeLookup spanSizeLookup;
    private AdvImageView img;
    private Drawable placeholder;
    private Bus bus;
    private boolean isProfile = false;

    /**
     * The single View parameter makes this the constructor AnnotationResolver picks and calls with
     * the inflated item view.
     */
    public GridPhotoPickerHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void create() {
        // bind does nothing while this is null.
        spanSizeLookup = (GridSpanSizeLookup) GenericContextFactory.getService(getContext(), GridSpanSizeLookup.GRID_LOOKUP_SERVICE);
        img = (AdvImageView) itemView.findViewById(R.id.root);
        placeholder = new ColorDrawable(App.the().getResources().getColor(R.color.txt_greyed));

        Presenter presenter = (Presenter) getContext().getSystemService(Presenter.PRESENTER_SERVICE);

        // A missing argument leaves the flag false.
        isProfile = presenter.getArguments().getBoolean("Navigate.KEY_IS_PROFILE", false);

        if (bus == null)
            bus = BusService.get(getContext());

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // data and position are read when the tap happens, so the event carries the item
                // bound at that moment.
                bus.post(new OnTap.PhotoPopup(6, data.id, position, isProfile));

            }
        });
    }

    @Override
    public void bind(Photo photo, int position) {
        if (spanSizeLookup != null) {

            // Sizes the cell and image for this position; the result is kept as the item view's
            // tag.
            final GridSpanSizeLookup.GridData data = spanSizeLookup.setLayoutParams(itemView, img, position);
            itemView.setTag(data);

            // Items with a null or empty id skip loading and leave the image as it was.
            if (photo.id != null && !photo.id.isEmpty()) {
                long tempHeight = photo.height;
                long tempWidth = photo.width;

                if (photo.blacklisted) {
                    // For blacklisted photos width and height are swapped, so the ratio becomes
                    // width over height.
                    tempHeight = photo.width;
                    tempWidth = photo.height;
                }

                // A 1200-high, 800-wide photo gives 1.5; with a span size of 300 the load height
                // is 450.
                float resizeRatio = (float) tempHeight / tempWidth;

                int loadingWidth = spanSizeLookup.getSpanSize(position);
                int loadingHeight = (int) (loadingWidth * resizeRatio);

                // Loads only when both sizes are positive and
                // UserAgreementFragment.canIntoInternetz returns true; otherwise the image is
                // cleared.
                if (loadingWidth > 0 && loadingHeight > 0 && UserAgreementFragment.canIntoInternetz()) {
                    // The request is grouped under App.PICASSO_TAG, decoded at exactly the
                    // computed size, and shows the placeholder until the file loads.
                    Picasso.with(App.the())
                            .load(new File(photo.id))
                            .tag(App.PICASSO_TAG)
                            .priority(Picasso.Priority.HIGH)
                            .resize(loadingWidth, loadingHeight)
                            .placeholder(placeholder)
                            .into(img);
                } else {
                    img.setImageDrawable(null);
                }
            }
        }
    }
}
