package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cybetor.obvitro.R;

/**
 * Binds each view by id into the header's fields and routes clicks on the background and the
 * follow button to its handlers. findRequiredView fails when an id is absent, so every listed id
 * must be in the layout.
 */
public class RV_AlbumHeaderView$$ViewInjector<T extends com.cybetor.obvitro.widgets.RV_AlbumHeaderView>
implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_background, "field 'background' and method 'onBackgroundTap'");
    target.background = finder.castView(view, R.id.header_background, "field 'background'");
    // The debouncing listener ignores a repeat tap that arrives before the previous click has been
    // handled.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBackgroundTap(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.album_header_content, "field 'content'");
    target.content = finder.castView(view, R.id.album_header_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'subtitle'");
    target.subtitle = finder.castView(view, R.id.subtitle, "field 'subtitle'");
    view = finder.findRequiredView(source, R.id.favorite, "field 'favorite' and method 'onFollowTap'");
    target.favorite = finder.castView(view, R.id.favorite, "field 'favorite'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFollowTap(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
  }

  /**
   * Clears every field binding so the header no longer holds its views. The click listeners set on
   * those views are not removed here.
   */
  @Override public void reset(T target) {
    target.background = null;
    target.content = null;
    target.image = null;
    target.title = null;
    target.subtitle = null;
    target.favorite = null;
    target.tabs = null;
  }
}
