/*
 * Copies the activity's pager from the inflated view tree when constructed and clears it in
 * unbind. A binding can be unbound only once; a second unbind finds the target already null and
 * throws.
 */
package com.cybetor.obvitro;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the pager of an EditTagsActivity. The view is required, so edit_tags must hold it.
 */
public class EditTagsActivity_ViewBinding implements Unbinder {
  private EditTagsActivity target;

  @UiThread
  public EditTagsActivity_ViewBinding(EditTagsActivity target, View source) {
    this.target = target;

    // Throws as well when the view with that id is not a ViewPager.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditTagsActivity target = this.target;
    // A null target marks a binding that was already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
  }
}
