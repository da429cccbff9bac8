/*
 * Connects the drawer layout to the fragment. The constructor looks up each view by id under
 * source, stores ten of them in fields of target, and gives seven of them a listener that calls
 * the single target.onClick, so that method has to tell the drawer entries apart by the View it
 * receives. unbind later clears those same ten fields, and it may run only once, after the
 * constructor.
 */
package com.cybetor.obvitro.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * Binds fields and click handlers from the inflated view. Every lookup is required, so a missing
 * id makes binding fail.
 */
public class NavDrawerFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; it is null after unbind, which is how a second unbind is detected.
   */
  private NavDrawerFragment target;

  /**
   * The fragment's fields are assigned directly from this separate class, so they cannot be
   * private.
   */
  public NavDrawerFragment_ViewBinding(final NavDrawerFragment target, View source) {
    this.target = target;
    // Reused for every lookup, so the same reference can be stored in a field and also given a
    // listener.
    View view;
    // The text names the field and method that needed the view, for the failure message.
    view = Utils.findRequiredView(source, R.id.nav_drawer_user_photo, "field 'userPhoto' and method 'onClick'");
    target.userPhoto = (ImageView) view;
    // The clicked view goes on as p0, and the fragment tells the entries apart by it.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
         public void onClick(
           android.view.View p0
         ) {
          target.onClick(p0);
        }
      });
    // Bound as a field only; no click handler.
    target.userName = (TextView) Utils.findRequiredView(source, R.id.nav_drawer_user_name, "field 'userName'");
    view = Utils.findRequiredView(source, R.id.nav_drawer_user_handle, "field 'userHandle'");
    target.userHandle = (TextView) view;
    view = Utils.findRequiredView(source, R.id.nav_drawer_instagram_area, "field 'instagramArea'");
    // Kept as a plain View, so no cast is done and a view of any type with this id binds.
    target.instagramArea = view;
    view = Utils.findRequiredView(source, R.id.nav_drawer_friends, "field 'friends' and method 'onClick'");
    target.friends = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
         public void onClick(
           android.view.View p0
         ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.nav_drawer_friends_divider, "field 'friends_divider'");
    target.friends_divider = view;
    view = Utils.findRequiredView(source, R.id.nav_drawer_discover, "field 'discover' and method 'onClick'");
    target.discover = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
         public void onClick(
           android.view.View p0
         ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.nav_drawer_missions, "field 'missions' and method 'onClick'");
    target.missions = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
         public void onClick(
           android.view.View p0
         ) {
          target.onClick(p0);
        }
      });
    view = Utils.findRequiredView(source, R.id.nav_drawer_user_area, "field 'user_area' and method 'onClick'");
    target.user_area = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
         public void onClick(
           android.view.View p0
         ) {
          target.onClick(p0);
        }
      });
    // A plain Java cast, so a view that is not a LinearLayout fails with a ClassCastException
    // rather than a message naming the field.
    target.ll_container = (LinearLayout) Utils.findRequiredView(source, R.id.nav_drawer_container, "field 'll_container'");
    // The Instagram text and close button are bound for clicks only; no field keeps them.
    view = Utils.findRequiredView(source, R.id.nav_drawer_instagram_text, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
         public void onClick(
           android.view.View p0
         ) {
          target.onClick(p0);
        }
      });
    // Like the Instagram text above, this view reaches onClick only through the view it passes.
    view = Utils.findRequiredView(source, R.id.nav_drawer_instagram_x, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
         public void onClick(
           android.view.View p0
         ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears view references so the fragment does not keep destroyed views; listeners set during
   * binding stay on the views.
   */
  @Override public void unbind() {
    NavDrawerFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding stops referring to the fragment at all.
    this.target = null;
    target.userPhoto = null;
    target.userName = null;
    target.userHandle = null;
    target.instagramArea = null;
    target.friends = null;
    target.friends_divider = null;
    target.discover = null;
    target.missions = null;
    target.user_area = null;
    target.ll_container = null;
  }
}
