/*
 * Binds fourteen of UserAlbumHeaderInstigator's header views and gives eight of them a listener
 * that calls one of two handlers with the tapped view: onButtonClicks for txtFollowers,
 * txtFollowing, txtPhotos and btnFollow, and onFlipPage for headerPage1, headerPage2,
 * txtDescription and titleSubtitleContainer. Each clickable view gets its own listener instance
 * rather than a shared one. unbind nulls all fourteen fields.
 */
package com.cybetor.obvitro.fragment.decorator;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.chips.ChipsTextView;
import com.obvitro.ui.view.CollapsibleButton;

/**
 * Looks up each view by id in source and casts it to the field's type. Every view is required, so
 * a layout missing any of these ids fails at bind time; this applies to both header layouts.
 */
public class UserAlbumHeaderInstigator_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses null to tell that it already ran.
     */
    private UserAlbumHeaderInstigator target;

    public UserAlbumHeaderInstigator_ViewBinding(final UserAlbumHeaderInstigator target, View source) {
        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.backdrop, "field 'backdrop'");
        target.backdrop = Utils.castView(view, R.id.backdrop, "field 'backdrop'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar'");
        // avatar is cast to plain ImageView, so any ImageView subclass at that id fits.
        target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.txt_title, "field 'txtTitle'");
        target.txtTitle = Utils.castView(view, R.id.txt_title, "field 'txtTitle'", TextView.class);
        // The description names both the field and the handler, so the exception for a missing
        // txt_followers mentions both.
        view = Utils.findRequiredView(source, R.id.txt_followers, "field 'txtFollowers' and method 'onButtonClicks'");
        target.txtFollowers = Utils.castView(view, R.id.txt_followers, "field 'txtFollowers'", TextView.class);
        // Ids listed in an @OnClick annotation get a debouncing listener, so rapid repeat taps do
        // not post the same event twice. Ids handled by onButtonClicks and onFlipPage are wired
        // this way.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            // Receives txtFollowers itself as p0, the same way txtFollowing, txtPhotos and
            // btnFollow arrive below.
            target.onButtonClicks(p0);
          }
        });
        view = Utils.findRequiredView(source, R.id.txt_following, "field 'txtFollowing' and method 'onButtonClicks'");
        // txtFollowing is wired exactly like txtFollowers, with a separate listener instance.
        target.txtFollowing = Utils.castView(view, R.id.txt_following, "field 'txtFollowing'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onButtonClicks(p0);
          }
        });
        // txtCircle only displays text, so it gets a field and no listener.
        view = Utils.findRequiredView(source, R.id.txt_circle_separator, "field 'txtCircle'");
        target.txtCircle = Utils.castView(view, R.id.txt_circle_separator, "field 'txtCircle'", TextView.class);
        // headerPage1 is cast to LinearLayout; a header layout with a different class at
        // header_page_1 fails the cast at bind.
        view = Utils.findRequiredView(source, R.id.header_page_1, "field 'headerPage1' and method 'onFlipPage'");
        target.headerPage1 = Utils.castView(view, R.id.header_page_1, "field 'headerPage1'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            // onFlipPage gets any of four views as p0: either header page, txtDescription or
            // titleSubtitleContainer.
            target.onFlipPage(p0);
          }
        });
        view = Utils.findRequiredView(source, R.id.txt_subtitle, "field 'txtSubtitle'");
        target.txtSubtitle = Utils.castView(view, R.id.txt_subtitle, "field 'txtSubtitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.txt_description, "field 'txtDescription' and method 'onFlipPage'");
        target.txtDescription = Utils.castView(view, R.id.txt_description, "field 'txtDescription'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onFlipPage(p0);
          }
        });
        view = Utils.findRequiredView(source, R.id.header_page_2, "field 'headerPage2' and method 'onFlipPage'");
        target.headerPage2 = Utils.castView(view, R.id.header_page_2, "field 'headerPage2'", LinearLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onFlipPage(p0);
          }
        });
        view = Utils.findRequiredView(source, R.id.title_subtitle_container, "field 'titleSubtitleContainer' and method 'onFlipPage'");
        // titleSubtitleContainer is cast to FrameLayout, unlike the two pages, which are
        // LinearLayouts.
        target.titleSubtitleContainer = Utils.castView(view, R.id.title_subtitle_container, "field 'titleSubtitleContainer'", FrameLayout.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onFlipPage(p0);
          }
        });
        view = Utils.findRequiredView(source, R.id.txt_photos, "field 'txtPhotos' and method 'onButtonClicks'");
        target.txtPhotos = Utils.castView(view, R.id.txt_photos, "field 'txtPhotos'", TextView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onButtonClicks(p0);
          }
        });
        // txtFollowsYou is a ChipsTextView with no listener, the last display-only field.
        view = Utils.findRequiredView(source, R.id.txt_follows_you, "field 'txtFollowsYou'");
        target.txtFollowsYou = Utils.castView(view, R.id.txt_follows_you, "field 'txtFollowsYou'", ChipsTextView.class);
        view = Utils.findRequiredView(source, R.id.btn_follow, "field 'btnFollow' and method 'onButtonClicks'");
        // btnFollow must be a CollapsibleButton in each layout this binding is used with, or the
        // cast fails.
        target.btnFollow = Utils.castView(view, R.id.btn_follow, "field 'btnFollow'", CollapsibleButton.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onButtonClicks(p0);
          }
        });
      }

  /**
   * Only the fields are cleared; click listeners stay on the views. Code that touches views after
   * this point sees null fields.
   */
  @Override public void unbind() {
    UserAlbumHeaderInstigator target = this.target;
    // A second unbind throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // instigator.
    this.target = null;
    target.backdrop = null;
    target.avatar = null;
    target.txtTitle = null;
    target.txtFollowers = null;
    target.txtFollowing = null;
    target.txtCircle = null;
    target.headerPage1 = null;
    target.txtSubtitle = null;
    target.txtDescription = null;
    target.headerPage2 = null;
    target.titleSubtitleContainer = null;
    target.txtPhotos = null;
    target.txtFollowsYou = null;
    // btnFollow keeps its listener after this line, and that listener still calls onButtonClicks
    // through the target captured from the constructor parameter.
    target.btnFollow = null;
  }
}
