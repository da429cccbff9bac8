/*
 * Looks up the filter_name and filter_value TextViews inside an item view and stores them in an
 * OpenEditAdapter.ViewHolder's fields, then sets those fields back to null when unbind is called.
 */
package com.cybetor.obvitro.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class OpenEditAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OpenEditAdapter.ViewHolder target;

  @UiThread
  public OpenEditAdapter$ViewHolder_ViewBinding(OpenEditAdapter.ViewHolder target, View source) {
    this.target = target;

    // The quoted field description goes into the error raised when the id is missing from the row
    // layout or the view is not a TextView.
    target.filterName = Utils.findRequiredViewAsType(source, R.id.filter_name, "field 'filterName'", TextView.class);
    target.filterValue = Utils.findRequiredViewAsType(source, R.id.filter_value, "field 'filterValue'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenEditAdapter.ViewHolder target = this.target;
    // The target is nulled before its fields are cleared, so a second unbind call reaches this
    // check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterName = null;
    target.filterValue = null;
  }
}
