/*
 * Binds a MarketStatusDecorator's status text, icon, usage texts and learn-more view from a source
 * view. Clicks on the icon and on the learn-more view both go to onLearnMore. unbind reverses this
 * by nulling the decorator's fields and removing the two listeners. It must follow the constructor
 * and may run only once.
 */
package com.obvitro.ui.decorator;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class MarketStatusDecorator_ViewBinding implements Unbinder {
  private MarketStatusDecorator target;

  private View view2131296780;

  private View view2131296777;

  @UiThread
  public MarketStatusDecorator_ViewBinding(final MarketStatusDecorator target, View source) {
    this.target = target;

    View view;
    target.status = Utils.findRequiredViewAsType(source, R.id.market_status, "field 'status'", TextView.class);
    // One lookup serves both the field and the click handler; castView checks that the view is an
    // ImageView before assigning it.
    view = Utils.findRequiredView(source, R.id.market_status_icon, "field 'statusIcon' and method 'onLearnMore'");
    target.statusIcon = Utils.castView(view, R.id.market_status_icon, "field 'statusIcon'", ImageView.class);
    view2131296780 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnMore(p0);
      }
    });
    target.editorialUse = Utils.findRequiredViewAsType(source, R.id.market_editorial_use, "field 'editorialUse'", TextView.class);
    target.commercialUse = Utils.findRequiredViewAsType(source, R.id.market_commecial_use, "field 'commercialUse'", TextView.class);
    // learnMore is kept as a plain View, so no cast is needed before assigning it and attaching
    // the listener.
    view = Utils.findRequiredView(source, R.id.market_learn_more, "field 'learnMore' and method 'onLearnMore'");
    target.learnMore = view;
    view2131296777 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnMore(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The local copy lets the fields be cleared after this.target is nulled, so a repeated call
    // fails fast with IllegalStateException.
    MarketStatusDecorator target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.status = null;
    target.statusIcon = null;
    target.editorialUse = null;
    target.commercialUse = null;
    target.learnMore = null;

    view2131296780.setOnClickListener(null);
    view2131296780 = null;
    view2131296777.setOnClickListener(null);
    view2131296777 = null;
  }
}
