/*
 * Shows the photo owner's name, handle and relative photo time in a slideshow toolbar, with the
 * owner's circular avatar as logo. Attaching starts a Picasso load into a target that refers back
 * to the handler weakly and sets the logo on load. Detaching cancels that load and clears the
 * reference so late callbacks do nothing. setPhoto stores the photo and its user and asks for a
 * refresh; the camera button is never shown.
 */
package com.cybetor.obvitro.toolbar;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import com.cybetor.obvitro.App;
import com.cybetor.obvitro.R;
import com.cybetor.obvitro.drawables.CirclePlaceholder;
import com.cybetor.obvitro.drawables.OutsetDrawable;
import com.cybetor.obvitro.utils.CircleTransform;
import com.cybetor.obvitro.utils.Tools;
import com.obvitro.sdk.Photo;
import com.obvitro.sdk.User;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class SlideShowToolbar extends ToolbarHandler {

    private User user;
    private Photo photo;
    private ToolbarTarget toolbarTarget;
    /**
     * Reused by getSubtitle, which clears it each call and returns the builder itself.
     */
    private StringBuilder subtitle = new StringBuilder();

    private CirclePlaceholder circlePlacehodler;
    int toolbarThumbSize = Tools.dp2px(36);

    @Override
    protected void onAttach(Toolbar toolbar) {
        // fix the alpha
        toolbarDrawable.setAlpha(Color.alpha(toolbar.getResources().getColor(R.color.blackoverlay)));

        // load image from service and put it into place holder
        String loadURL = null;
        if(photo != null && photo.user != null) {
            loadURL = photo.user.thumbUrl(toolbarThumbSize);
        }

        // The target and placeholder are created once and kept across attaches; the field also
        // keeps the target reachable while the load runs.
        if(toolbarTarget == null) toolbarTarget = new ToolbarTarget(this);
        if(circlePlacehodler == null) {
            circlePlacehodler = new CirclePlaceholder();
            circlePlacehodler.setIntristicSize(toolbarThumbSize);
        }

        if (!TextUtils.isEmpty(loadURL)) {
            // Shows the placeholder, wrapped with the same outset as the final logo, until the
            // circle-cropped bitmap reaches the target.
            Picasso.with(App.the()).load(loadURL).tag(App.PICASSO_TAG).transform(CircleTransform.get())
            .placeholder(outset(circlePlacehodler.setAlpha(loadURL))).into(toolbarTarget);
        } else {
            // Cancels any earlier load so its bitmap cannot replace the static placeholder set
            // next.
            Picasso.with(App.the()).cancelRequest(toolbarTarget);
            toolbar.setLogo(outset(App.the().getResources().getDrawable(R.drawable.xml_circle_placeholder)));
        }
    }

    static Drawable outset(Drawable im) {
        return new OutsetDrawable(im, 0, 0, Tools.dp2px(12), 0);
    }

    @Override
    protected void onDetach() {
        if(toolbarTarget != null) {
            Picasso.with(App.the()).cancelRequest(toolbarTarget);
            // Clearing the weak reference makes any callback still in flight fall into the caught
            // NullPointerException.
            toolbarTarget._toolbar.clear();
            toolbarTarget = null;
        }

        circlePlacehodler.setAlpha(null);
    }

    @Override
    protected CharSequence getTitle(Toolbar toolbar) {
        return user != null ? user.fullname : null;
    }

    @Override
    protected CharSequence getSubtitle(Toolbar toolbar) {
        // Built fresh each call. For example, nickname ann plus a photo updated value above 1000
        // gives @ann, a spaced separator, then the relative time. Without a nickname only the time
        // appears.
        subtitle.setLength(0);

        if(user != null && user.nickname != null) {
            subtitle.append("@");
            subtitle.append(user.nickname);
        }

        // prepare the date
        if (photo != null && photo.updated > 1000) {
            if (subtitle.length() > 0) {
                subtitle.append(" ");
                subtitle.append(toolbar.getResources().getString(R.string.circle_separator));
                subtitle.append(" ");
            }

            subtitle.append(Tools.getRelativeTimeSpanString(App.the(), photo.updated));
        }

        return subtitle;
    }

    @Override
    public boolean showCameraButton() {
        return false;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
        // A null photo also clears the user, so title and subtitle go empty.
        if(photo != null) {
            this.user = photo.user;
        } else {
            this.user = null;
        }
        notifyToolbarChanged();
    }

    @Override
    protected boolean handlesTransparencyControl() {
        return true;
    }

    private static class ToolbarTarget implements Target {

        WeakReference<SlideShowToolbar> _toolbar;

        ToolbarTarget(SlideShowToolbar toolbar) {
            this._toolbar = new WeakReference<>(toolbar);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            try {
                // A collected or detached handler, or one with no toolbar, throws here and the
                // logo is left unchanged.
                _toolbar.get().toolbar.setLogo(outset(new BitmapDrawable(App.the().getResources(), bitmap)));
            } catch (NullPointerException exception) {

            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // do nothing
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            try {
                _toolbar.get().toolbar.setLogo(placeHolderDrawable);
            } catch (NullPointerException exception) {

            }
        }
    }

}
