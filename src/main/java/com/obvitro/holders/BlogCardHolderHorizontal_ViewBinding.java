/*
 * Binds the horizontal blog card's author and reading-time TextViews after the base binding has
 * set up the shared blog card views. unbind() clears them before handing over to the base.
 */
package com.obvitro.holders;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public final class BlogCardHolderHorizontal_ViewBinding extends BlogCardHolder_ViewBinding {
  private BlogCardHolderHorizontal target;

  @UiThread
  public BlogCardHolderHorizontal_ViewBinding(BlogCardHolderHorizontal target, View source) {
    // Base bindings run first, so subtitle, category, photo and draft label are set before the
    // horizontal-only fields.
    super(target, source);

    this.target = target;

    target.author = Utils.findRequiredViewAsType(source, R.id.card_header_author, "field 'author'", TextView.class);
    target.readingTime = Utils.findRequiredViewAsType(source, R.id.card_header_reading_time, "field 'readingTime'", TextView.class);
  }

  @Override
  public void unbind() {
    BlogCardHolderHorizontal target = this.target;
    // A second unbind throws, since target was nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.author = null;
    target.readingTime = null;

    // The base unbind runs last, after this class has cleared its own two fields.
    super.unbind();
  }
}
