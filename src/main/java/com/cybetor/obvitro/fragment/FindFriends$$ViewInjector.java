package com.cybetor.obvitro.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cybetor.obvitro.R;

public class FindFriends$$ViewInjector {
  /**
   * Binds the facebook, twitter and invite views in the header to onHeaderClick. findRequiredView
   * fails if any of the three is absent.
   */
  public static void inject(ButterKnife.Finder finder, final FindFriends target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.facebook, "method 'onHeaderClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onHeaderClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.twitter, "method 'onHeaderClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onHeaderClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.invite, "method 'onHeaderClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onHeaderClick(p0);
        }
      });
  }

  /**
   * Nothing to clear, because no fields are bound.
   */
  public static void reset(FindFriends target) {
  }
}
