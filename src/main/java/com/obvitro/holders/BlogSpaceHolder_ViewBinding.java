/*
 * Finds the Space with id blog_space in source and stores it in the holder's space field. unbind()
 * nulls that field and the binding's own reference to the holder.
 */
package com.obvitro.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Space;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class BlogSpaceHolder_ViewBinding implements Unbinder {
  private BlogSpaceHolder target;

  @UiThread
  public BlogSpaceHolder_ViewBinding(BlogSpaceHolder target, View source) {
    this.target = target;

    target.space = Utils.findRequiredViewAsType(source, R.id.blog_space, "field 'space'", Space.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    BlogSpaceHolder target = this.target;
    // Throws on a second unbind, since target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.space = null;
  }
}
