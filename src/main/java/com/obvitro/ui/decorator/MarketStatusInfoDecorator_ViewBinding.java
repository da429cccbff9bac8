/*
 * Binds the info and moreInfo text views of a MarketStatusInfoDecorator and sends taps on moreInfo
 * to onMoreInfoTap. unbind clears both fields and the listener, and throws if it is called twice.
 */
package com.obvitro.ui.decorator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class MarketStatusInfoDecorator_ViewBinding implements Unbinder {
  private MarketStatusInfoDecorator target;

  private View view2131296778;

  @UiThread
  public MarketStatusInfoDecorator_ViewBinding(final MarketStatusInfoDecorator target, View source) {
    this.target = target;

    View view;
    target.info = Utils.findRequiredViewAsType(source, R.id.market_info, "field 'info'", TextView.class);
    // moreInfo is both a field and a click target, so the one view is cast to TextView for the
    // field and kept here to remove its listener later.
    view = Utils.findRequiredView(source, R.id.market_more_info, "field 'moreInfo' and method 'onMoreInfoTap'");
    target.moreInfo = Utils.castView(view, R.id.market_more_info, "field 'moreInfo'", TextView.class);
    view2131296778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreInfoTap(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MarketStatusInfoDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.info = null;
    target.moreInfo = null;

    // Removing the listener releases the anonymous listener's hold on the decorator.
    view2131296778.setOnClickListener(null);
    view2131296778 = null;
  }
}
