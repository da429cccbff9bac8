/*
 * Assigns the required section text TextView from the source view to the SectionHolder's
 * sectionText field. unbind nulls it, and because the target reference is cleared first, a second
 * call throws.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class SectionHolder_ViewBinding implements Unbinder {
  private SectionHolder target;

  @UiThread
  public SectionHolder_ViewBinding(SectionHolder target, View source) {
    this.target = target;

    target.sectionText = Utils.findRequiredViewAsType(source, R.id.section_text, "field 'sectionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SectionHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionText = null;
  }
}
