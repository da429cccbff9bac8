/*
 * Gives three header views of a FindFriends view tree listeners that forward each click to the
 * fragment; the constructor does all the work, and unbind only releases the target.
 */
package com.cybetor.obvitro.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class FindFriends_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null here means unbind has already run.
   */
  private FindFriends target;

  /**
   * Binds the facebook, twitter and invite views in the header to onHeaderClick. findRequiredView
   * fails if any of the three is absent.
   */
  public FindFriends_ViewBinding(final FindFriends target, View source) {
    this.target = target;
    View view;
    // Each of the three listeners passes the clicked view on, so onHeaderClick tells the buttons
    // apart by it; these are plain listeners with no debouncing.
    view = Utils.findRequiredView(source, R.id.facebook, "method 'onHeaderClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onHeaderClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.twitter, "method 'onHeaderClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onHeaderClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.invite, "method 'onHeaderClick'");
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
  @Override public void unbind() {
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;
  }
}
