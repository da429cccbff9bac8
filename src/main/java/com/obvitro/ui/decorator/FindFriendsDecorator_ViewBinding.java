/*
 * Wires three header views of a FindFriendsDecorator to its onHeaderClick method, and detaches
 * them again in unbind. The views are kept only so their listeners can be cleared; the decorator
 * receives no view fields.
 */
package com.obvitro.ui.decorator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class FindFriendsDecorator_ViewBinding implements Unbinder {
  private FindFriendsDecorator target;

  private View view2131296592;

  private View view2131297162;

  private View view2131296726;

  @UiThread
  public FindFriendsDecorator_ViewBinding(final FindFriendsDecorator target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and the quoted text names this
    // binding in that error. DebouncingOnClickListener ignores clicks that arrive immediately
    // after another.
    view = Utils.findRequiredView(source, R.id.facebook, "method 'onHeaderClick'");
    view2131296592 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.twitter, "method 'onHeaderClick'");
    view2131297162 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite, "method 'onHeaderClick'");
    view2131296726 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHeaderClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once, and a second call throws. Clearing the listeners drops the
    // anonymous listeners' references to target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296592.setOnClickListener(null);
    view2131296592 = null;
    view2131297162.setOnClickListener(null);
    view2131297162 = null;
    view2131296726.setOnClickListener(null);
    view2131296726 = null;
  }
}
