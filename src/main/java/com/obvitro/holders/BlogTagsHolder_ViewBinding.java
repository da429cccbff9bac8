/*
 * Finds the required RowLayout by id in the source view and stores it in the BlogTagsHolder,
 * failing if it is missing. unbind clears that field once and throws on a repeated call.
 */
package com.obvitro.holders;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.asolutions.widget.RowLayout;
import com.cybetor.obvitro.R;

public class BlogTagsHolder_ViewBinding implements Unbinder {
  private BlogTagsHolder target;

  @UiThread
  public BlogTagsHolder_ViewBinding(BlogTagsHolder target, View source) {
    this.target = target;

    target.rowLayout = Utils.findRequiredViewAsType(source, R.id.blog_row_layout, "field 'rowLayout'", RowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlogTagsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowLayout = null;
  }
}
