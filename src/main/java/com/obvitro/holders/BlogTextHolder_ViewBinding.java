/*
 * Finds the required blog text TextView in the source view and assigns it to the BlogTextHolder,
 * failing if it is absent or not a TextView. unbind nulls it once and throws if called again.
 */
package com.obvitro.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class BlogTextHolder_ViewBinding implements Unbinder {
  private BlogTextHolder target;

  @UiThread
  public BlogTextHolder_ViewBinding(BlogTextHolder target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.blog_text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlogTextHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
