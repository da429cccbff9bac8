/*
 * Binds a user carousel card: it finds the title, avatar, spacer, follow button and four preview
 * images inside the source view, stores them on the CarouselUserHolder, and routes taps on the
 * follow button and the header user area to its handlers. Each lookup throws when its id is
 * missing or has the wrong type. unbind nulls the fields and detaches both listeners, and it
 * throws if it is run twice.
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
import com.obvitro.ui.view.AdvImageView;
import com.obvitro.ui.view.FollowButton;

public final class CarouselUserHolder_ViewBinding implements Unbinder {
  private CarouselUserHolder target;

  private View view7f0d00dc;

  private View view7f0d00cc;

  @UiThread
  public CarouselUserHolder_ViewBinding(final CarouselUserHolder target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.card_header_title, "field 'title'", TextView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    target.space = Utils.findRequiredView(source, R.id.space, "field 'space'");
    view = Utils.findRequiredView(source, R.id.follow_button, "field 'followButton' and method 'onFollowTap'");
    target.followButton = Utils.castView(view, R.id.follow_button, "field 'followButton'", FollowButton.class);
    view7f0d00dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to FollowButton and throws if it is another type, so
        // onFollowTap can take the button type directly.
        target.onFollowTap(Utils.castParam(p0, "doClick", 0, "onFollowTap", 0, FollowButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.card_header_user, "method 'onTapUser'");
    view7f0d00cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTapUser(p0);
      }
    });
    // The array order follows the ids, so imageViews[0] is img_user_1 and imageViews[3] is
    // img_user_4; all four views must exist in the layout.
    target.imageViews = Utils.arrayOf(Utils.findRequiredViewAsType(source, R.id.img_user_1, "field 'imageViews'", AdvImageView.class), Utils.findRequiredViewAsType(source, R.id.img_user_2, "field 'imageViews'", AdvImageView.class), Utils.findRequiredViewAsType(source, R.id.img_user_3, "field 'imageViews'", AdvImageView.class), Utils.findRequiredViewAsType(source, R.id.img_user_4, "field 'imageViews'", AdvImageView.class));
  }

  @Override
  public void unbind() {
    CarouselUserHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.avatar = null;
    target.space = null;
    target.followButton = null;
    target.imageViews = null;

    // Only the two clickable views hold listeners; the image views need no cleanup beyond dropping
    // the array.
    view7f0d00dc.setOnClickListener(null);
    view7f0d00dc = null;
    view7f0d00cc.setOnClickListener(null);
    view7f0d00cc = null;
  }
}
