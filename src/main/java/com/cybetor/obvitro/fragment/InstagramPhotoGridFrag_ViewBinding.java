/*
 * Binds InstagramPhotoGridFrag's toolbar, recycler and submit text view from an inflated view
 * tree, and sends taps on the submit area to the fragment's onSubmitClick through a debouncing
 * listener. The constructor binds all three views. unbind clears the three fields and the link to
 * the target, and throws if it is called a second time.
 */
package com.cybetor.obvitro.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;
import com.obvitro.ui.view.CustomRecyclerView;

public class InstagramPhotoGridFrag_ViewBinding implements Unbinder {
  private InstagramPhotoGridFrag target;

  public InstagramPhotoGridFrag_ViewBinding(final InstagramPhotoGridFrag target, View source) {
    this.target = target;
    View view;
    view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.recycler, "field 'recycler'");
    target.recycler = Utils.castView(view, R.id.recycler, "field 'recycler'", CustomRecyclerView.class);
    // The submit area is required, and its view is both stored in submit and given the click
    // listener; a missing id or wrong type throws with this description.
    view = Utils.findRequiredView(source, R.id.submit_area, "field 'submit' and method 'onSubmitClick'");
    target.submit = Utils.castView(view, R.id.submit_area, "field 'submit'", TextView.class);
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The debouncing listener drops a tap that comes while an earlier one is still being
          // handled, so a quick double tap calls onSubmitClick once.
          target.onSubmitClick(p0);
        }
      });
  }

  @Override public void unbind() {
    InstagramPhotoGridFrag target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.toolbar = null;
    target.recycler = null;
    target.submit = null;
  }
}
