/*
 * Stacks two full-size children in a FrameLayout: the image first, then the NSFW overlay, which
 * sits on top. setPhoto stores the photo and listener. It then either loads the picture at once,
 * or hides the image and shows an opaque grey overlay. A click on the overlay calls show, then the
 * overlay's reveal, then the listener's onPhotoRevealed.
 */
package com.cybetor.obvitro.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.PicassoLoHiResDrawable;
import com.cybetor.obvitro.utils.NSFW;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Photo;

/**
 * One page of the slideshow: the photo fitted to the screen, a small image first and then the
 * large one. An unsafe photo of another user stays behind the NSFW overlay until it is tapped.
 */
public class SlideshowView extends FrameLayout implements View.OnClickListener {

    public interface Listener extends PressStateFixedPositionImageView.OnTapListener {
        void onPhotoRevealed(Photo photo);
    }

    private final PressStateFixedPositionImageView image;
    private final NSFWOverlayView nsfwOverlay;
    private Photo photo;
    private Listener listener;

    public SlideshowView(Context context) {
        super(context);
        image = new PressStateFixedPositionImageView(context);
        image.setFixedImageMode(PressStateFixedPositionImageView.BEST_FIT);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nsfwOverlay = new NSFWOverlayView(context);
        nsfwOverlay.setGravity(Gravity.CENTER);
        // The view handles the overlay's clicks itself, and onClick is the only path from a hidden
        // photo to a shown one.
        nsfwOverlay.setOnClickListener(this);
        addView(nsfwOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Photo getPhoto() {
        return photo;
    }

    public void setPhoto(Photo photo, Listener listener) {
        this.photo = photo;
        this.listener = listener;
        // Listener extends OnTapListener, so the same object also takes the image's taps; it may
        // be null, which onClick checks before calling it.
        image.setOnDoubleTapListener(listener);
        // The photo is shown at once when NSFW.isSafe accepts it or App.isSelf says its user is
        // the signed-in one; otherwise photo.user is read, so the photo must not be null.
        if (NSFW.isSafe(photo) || App.isSelf(photo.user)) {
            show();
        } else {
            // The image stays GONE behind the overlay, and a drawable from an earlier photo is
            // kept on it until show sets a new one.
            image.setVisibility(View.GONE);
            nsfwOverlay.setVisibility(View.VISIBLE);
            nsfwOverlay.setBackgroundColor(getResources().getColor(R.color.greytext), 255);
        }
    }

    private void show() {
        nsfwOverlay.setVisibility(View.GONE);
        // The low-resolution source is the thumbnail path for a 100 dp width, and the
        // high-resolution one comes from Tools.optimalHiRes; the photo's width and height are cast
        // to int for the drawable's size.
        image.setImageDrawable(new PicassoLoHiResDrawable(getContext(), (int) photo.width, (int) photo.height,
                Tools.getThumbnailPathByWidth(Tools.dp2px(100), photo), Tools.optimalHiRes(photo)));
    }

    /** a tap on the NSFW overlay shows the photo */
    @Override
    public void onClick(View v) {
        // show runs first, so the image already holds the new drawable and the overlay is GONE
        // before nsfwOverlay.reveal gets both.
        show();
        nsfwOverlay.reveal(photo, image);
        if (listener != null) listener.onPhotoRevealed(photo);
    }
}
