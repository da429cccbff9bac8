/*
 * Binds RV_AlbumHeaderView's background, content, image, title, subtitle, favorite button and tab
 * strip by id, with debounced taps on the background and the favorite button going to
 * onBackgroundTap and onFollowTap. It does the same as the album header binding, for the other
 * header class. unbind clears the seven fields and refuses a second call.
 */
package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class RV_AlbumHeaderView_ViewBinding implements Unbinder {
  /**
   * Kept for unbind; once null, the binding is spent.
   */
  private RV_AlbumHeaderView target;

  public RV_AlbumHeaderView_ViewBinding(final RV_AlbumHeaderView target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.header_background, "field 'background' and method 'onBackgroundTap'");
    // castView checks the type and throws with the field name if the view under header_background
    // is not a FrameLayout.
    target.background = Utils.castView(view, R.id.header_background, "field 'background'", FrameLayout.class);
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBackgroundTap(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.album_header_content, "field 'content'");
    target.content = Utils.castView(view, R.id.album_header_content, "field 'content'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.image, "field 'image'");
    target.image = Utils.castView(view, R.id.image, "field 'image'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.title, "field 'title'");
    target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = Utils.castView(view, R.id.subtitle, "field 'subtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.favorite, "field 'favorite' and method 'onFollowTap'");
    target.favorite = Utils.castView(view, R.id.favorite, "field 'favorite'", Button.class);
    // Attached after the favorite field is assigned; a repeat tap that arrives before the
    // debounced listener re-enables itself is dropped.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFollowTap(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.tabs, "field 'tabs'");
    // tabs must be a FixedTabStrip, or castView throws.
    target.tabs = Utils.castView(view, R.id.tabs, "field 'tabs'", FixedTabStrip.class);
  }

  /**
   * Nulls the seven view fields; a second call finds target null and throws IllegalStateException.
   */
  @Override public void unbind() {
    RV_AlbumHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.background = null;
    target.content = null;
    target.image = null;
    target.title = null;
    target.subtitle = null;
    target.favorite = null;
    target.tabs = null;
  }
}
