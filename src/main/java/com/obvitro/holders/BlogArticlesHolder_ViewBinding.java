/*
 * Ties a BlogArticlesHolder to its views: the constructor finds headline and recycler under source
 * and stores them in the holder, and unbind drops them again.
 */
package com.obvitro.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

/**
 * Binds the headline and the horizontal recycler of a BlogArticlesHolder. Both are required.
 */
public class BlogArticlesHolder_ViewBinding implements Unbinder {
  private BlogArticlesHolder target;

  @UiThread
  public BlogArticlesHolder_ViewBinding(BlogArticlesHolder target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is of another type.
    target.headline = Utils.findRequiredViewAsType(source, R.id.headline, "field 'headline'", TextView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlogArticlesHolder target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headline = null;
    target.recycler = null;
  }
}
