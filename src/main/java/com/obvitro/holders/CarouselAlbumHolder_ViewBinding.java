/*
 * Binds CarouselAlbumHolder's backdrop image, its title, photographer and photo-count texts, and a
 * spacer view. A click on the backdrop goes to onBackdropTap. unbind nulls each field and detaches
 * the listener, and throws if called twice.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public final class CarouselAlbumHolder_ViewBinding implements Unbinder {
  private CarouselAlbumHolder target;

  private View view2131296322;

  @UiThread
  public CarouselAlbumHolder_ViewBinding(final CarouselAlbumHolder target, View source) {
    this.target = target;

    View view;
    // backdrop is both a field and a click target, so the view is found once, cast to ImageView
    // for the field and then given the listener.
    view = Utils.findRequiredView(source, R.id.backdrop, "field 'backdrop' and method 'onBackdropTap'");
    target.backdrop = Utils.castView(view, R.id.backdrop, "field 'backdrop'", ImageView.class);
    view2131296322 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackdropTap(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.album_title, "field 'title'", TextView.class);
    target.photographers = Utils.findRequiredViewAsType(source, R.id.album_photographers, "field 'photographers'", TextView.class);
    target.totalPhotos = Utils.findRequiredViewAsType(source, R.id.album_total_photos, "field 'totalPhotos'", TextView.class);
    // space is kept as a plain View with no type cast.
    target.space = Utils.findRequiredView(source, R.id.space, "field 'space'");
  }

  @Override
  public void unbind() {
    // A local copy lets this.target be cleared first while the holder's fields are still reset.
    CarouselAlbumHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backdrop = null;
    target.title = null;
    target.photographers = null;
    target.totalPhotos = null;
    target.space = null;

    // The stored view reference is what lets the listener be removed after the backdrop field is
    // already null.
    view2131296322.setOnClickListener(null);
    view2131296322 = null;
  }
}
