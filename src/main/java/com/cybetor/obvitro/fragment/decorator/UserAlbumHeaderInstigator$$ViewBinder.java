package com.cybetor.obvitro.fragment.decorator;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybetor.obvitro.R;

/**
 * Looks up each view by id in source and casts it to the field's type. Every view is required, so
 * a layout missing any of these ids fails at bind time; this applies to both header layouts.
 */
public class UserAlbumHeaderInstigator$$ViewBinder<T extends com.cybetor.obvitro.fragment.decorator.UserAlbumHeaderInstigator> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.backdrop, "field 'backdrop'");
        target.backdrop = finder.castView(view, R.id.backdrop, "field 'backdrop'");
        view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
        target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
        view = finder.findRequiredView(source, R.id.txt_title, "field 'txtTitle'");
        target.txtTitle = finder.castView(view, R.id.txt_title, "field 'txtTitle'");
        view = finder.findRequiredView(source, R.id.txt_followers, "field 'txtFollowers' and method 'onButtonClicks'");
        target.txtFollowers = finder.castView(view, R.id.txt_followers, "field 'txtFollowers'");
        // Ids listed in an @OnClick annotation get a debouncing listener, so rapid repeat taps do
        // not post the same event twice. Ids handled by onButtonClicks and onFlipPage are wired
        // this way.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onButtonClicks(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.txt_following, "field 'txtFollowing' and method 'onButtonClicks'");
        target.txtFollowing = finder.castView(view, R.id.txt_following, "field 'txtFollowing'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onButtonClicks(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.txt_circle_separator, "field 'txtCircle'");
        target.txtCircle = finder.castView(view, R.id.txt_circle_separator, "field 'txtCircle'");
        view = finder.findRequiredView(source, R.id.header_page_1, "field 'headerPage1' and method 'onFlipPage'");
        target.headerPage1 = finder.castView(view, R.id.header_page_1, "field 'headerPage1'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onFlipPage(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.txt_subtitle, "field 'txtSubtitle'");
        target.txtSubtitle = finder.castView(view, R.id.txt_subtitle, "field 'txtSubtitle'");
        view = finder.findRequiredView(source, R.id.txt_description, "field 'txtDescription' and method 'onFlipPage'");
        target.txtDescription = finder.castView(view, R.id.txt_description, "field 'txtDescription'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onFlipPage(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.header_page_2, "field 'headerPage2' and method 'onFlipPage'");
        target.headerPage2 = finder.castView(view, R.id.header_page_2, "field 'headerPage2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onFlipPage(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.title_subtitle_container, "field 'titleSubtitleContainer' and method 'onFlipPage'");
        target.titleSubtitleContainer = finder.castView(view, R.id.title_subtitle_container, "field 'titleSubtitleContainer'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onFlipPage(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.txt_photos, "field 'txtPhotos' and method 'onButtonClicks'");
        target.txtPhotos = finder.castView(view, R.id.txt_photos, "field 'txtPhotos'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onButtonClicks(p0);
          }
        });
        view = finder.findRequiredView(source, R.id.txt_follows_you, "field 'txtFollowsYou'");
        target.txtFollowsYou = finder.castView(view, R.id.txt_follows_you, "field 'txtFollowsYou'");
        view = finder.findRequiredView(source, R.id.btn_follow, "field 'btnFollow' and method 'onButtonClicks'");
        target.btnFollow = finder.castView(view, R.id.btn_follow, "field 'btnFollow'");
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
  @Override public void unbind(final T target) {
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
    target.btnFollow = null;
  }
}
