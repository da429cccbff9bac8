/*
 * Binds a MissionDescriptionView's description field to the TextView with id mission_description
 * inside the given source view. unbind clears that field, and it may run only once per binding.
 */
package com.cybetor.obvitro.widgets;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class MissionDescriptionView_ViewBinding implements Unbinder {
  /**
   * Holds the target from construction until unbind. The null it is set to afterwards marks the
   * binding as cleared.
   */
  private MissionDescriptionView target;

  public MissionDescriptionView_ViewBinding(final MissionDescriptionView target, View source) {
    this.target = target;
    View view;
    // Throws if the layout lacks R.id.mission_description.
    view = Utils.findRequiredView(source, R.id.mission_description, "field 'description'");
    // castView fails if the view found under this id is not a TextView.
    target.description = Utils.castView(view, R.id.mission_description, "field 'description'", TextView.class);
  }

  @Override public void unbind() {
    MissionDescriptionView target = this.target;
    // A second unbind on the same binding throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Drops the view reference so the target no longer holds it.
    target.description = null;
  }
}
