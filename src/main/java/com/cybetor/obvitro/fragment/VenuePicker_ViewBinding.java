/*
 * Binds a VenuePicker's views from a source view tree with ButterKnife. The constructor looks up
 * each required view by id, stores it in a field of the target, and attaches click listeners that
 * forward to the target's handler methods. Views that get a listener are also kept in this
 * object's own view fields so that unbind can detach them later. unbind undoes all of this once:
 * it clears the target's view fields, removes the listeners and drops its own references, and a
 * second call throws.
 */
package com.cybetor.obvitro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.google.android.gms.maps.MapView;

public class VenuePicker_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; unbind treats a null value as proof that the
   * bindings were already cleared.
   */
  private VenuePicker target;

  /**
   * Keeps the add_place view only so unbind can remove its listener; the next three fields do the
   * same for finder, skip and turn_location_on.
   */
  private View view2131296287;

  private View view2131296579;

  private View view2131296985;

  private View view2131297075;

  @UiThread
  public VenuePicker_ViewBinding(final VenuePicker target, View source) {
    this.target = target;

    // Reused for every view that needs both a field and a listener, so it is reassigned before
    // each use.
    View view;
    // findRequiredView throws if the id is not found under source, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.add_place, "field 'add_place' and method 'add_place_pressed'");
    target.add_place = Utils.castView(view, R.id.add_place, "field 'add_place'", Button.class);
    view2131296287 = view;
    // ButterKnife's debouncing listener drops repeated clicks that arrive together and passes the
    // remaining click to doClick, which calls the target's handler with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add_place_pressed(p0);
      }
    });
    target.layout = Utils.findRequiredViewAsType(source, R.id.aware_layout, "field 'layout'", LinearLayout.class);
    target.top_bar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'top_bar'", LinearLayout.class);
    target.bar_flipper = Utils.findRequiredViewAsType(source, R.id.bar_flipper, "field 'bar_flipper'", ViewFlipper.class);
    target.content_flipper = Utils.findRequiredViewAsType(source, R.id.content_flipper, "field 'content_flipper'", ViewFlipper.class);
    target.venue_list = Utils.findRequiredViewAsType(source, R.id.venue_list, "field 'venue_list'", ListView.class);
    target.bar_flipper_text = Utils.findRequiredViewAsType(source, R.id.bar_flipper_text, "field 'bar_flipper_text'", TextView.class);
    view = Utils.findRequiredView(source, R.id.finder, "field 'finder' and method 'finder_pressed'");
    target.finder = Utils.castView(view, R.id.finder, "field 'finder'", ImageButton.class);
    view2131296579 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finder_pressed(p0);
      }
    });
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", SearchView.class);
    target.search_where_button = Utils.findRequiredViewAsType(source, R.id.search_where_button, "field 'search_where_button'", TextView.class);
    target.search_info = Utils.findRequiredViewAsType(source, R.id.search_info_text, "field 'search_info'", TextView.class);
    target.search_info_2 = Utils.findRequiredViewAsType(source, R.id.search_info_text_2, "field 'search_info_2'", TextView.class);
    // Stored as a plain View, so no cast is made and any view type is accepted here; skipButton
    // and map_layout are bound the same way.
    target.search_progress = Utils.findRequiredView(source, R.id.search_progress, "field 'search_progress'");
    view = Utils.findRequiredView(source, R.id.skip, "field 'skipButton' and method 'skip_pressed'");
    target.skipButton = view;
    view2131296985 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip_pressed(p0);
      }
    });
    target.map_layout = Utils.findRequiredView(source, R.id.map_layout, "field 'map_layout'");
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
    // Bound only to a method, so the target gets no field for this view and view2131297075 is the
    // only reference kept.
    view = Utils.findRequiredView(source, R.id.turn_location_on, "method 'turn_location_on_pressed'");
    view2131297075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.turn_location_on_pressed(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is cleared, so the nulling below still reaches the bound
    // object.
    VenuePicker target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.add_place = null;
    target.layout = null;
    target.top_bar = null;
    target.bar_flipper = null;
    target.content_flipper = null;
    target.venue_list = null;
    target.bar_flipper_text = null;
    target.finder = null;
    target.search = null;
    target.search_where_button = null;
    target.search_info = null;
    target.search_info_2 = null;
    target.search_progress = null;
    target.skipButton = null;
    target.map_layout = null;
    target.mapView = null;

    // Each listener is removed before its holder is nulled; once a holder is null the view could
    // no longer be reached to detach it.
    view2131296287.setOnClickListener(null);
    view2131296287 = null;
    view2131296579.setOnClickListener(null);
    view2131296579 = null;
    view2131296985.setOnClickListener(null);
    view2131296985 = null;
    view2131297075.setOnClickListener(null);
    view2131297075 = null;
  }
}
