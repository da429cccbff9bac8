/*
 * Looks up the two page views by id in the dialog's inflated layout and stores them in the
 * fragment's page1 and page2 fields, then sets both back to null when unbind is called.
 */
package com.cybetor.obvitro.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.cybetor.obvitro.widgets.OpenEditPageOne;
import com.cybetor.obvitro.widgets.OpenEditPageTwo;

public class OpenEditDialogFragment_ViewBinding implements Unbinder {
  private OpenEditDialogFragment target;

  @UiThread
  public OpenEditDialogFragment_ViewBinding(OpenEditDialogFragment target, View source) {
    this.target = target;

    // The quoted field description goes into the error raised when the id is missing or the view
    // has the wrong page type.
    target.page1 = Utils.findRequiredViewAsType(source, R.id.frag_open_edit_page_1, "field 'page1'", OpenEditPageOne.class);
    target.page2 = Utils.findRequiredViewAsType(source, R.id.frag_open_edit_page_2, "field 'page2'", OpenEditPageTwo.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpenEditDialogFragment target = this.target;
    // The target is nulled before its fields are cleared, so unbinding twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.page1 = null;
    target.page2 = null;
  }
}
