/*
 * Links UploadApproval's annotated fields and handlers to views in the inflated layout and removes
 * those links on unbind. Switch changes call onSwitchMarket, and clicks on the add-to-market view
 * call onAddToMarket through a debouncing listener.
 */
package com.cybetor.obvitro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cybetor.obvitro.R;

public class UploadApproval_ViewBinding implements Unbinder {
  private UploadApproval target;

  /**
   * The two views are kept only so unbind can remove their listeners.
   */
  private View view7f090301;

  private View view7f090020;

  @UiThread
  public UploadApproval_ViewBinding(final UploadApproval target, View source) {
    this.target = target;

    View view;
    // Uses plain findViewById, so this field may be null. The other lookups are required and throw
    // when the view is missing.
    target.addToMarketLine = source.findViewById(R.id.add_to_market_line);
    view = Utils.findRequiredView(source, R.id.switch_market, "field 'marketSwitch' and method 'onSwitchMarket'");
    target.marketSwitch = Utils.castView(view, R.id.switch_market, "field 'marketSwitch'", Switch.class);
    view7f090301 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSwitchMarket();
      }
    });
    target.availableForSale = Utils.findRequiredViewAsType(source, R.id.available_for_sale, "field 'availableForSale'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_to_market, "method 'onAddToMarket'");
    view7f090020 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddToMarket();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadApproval target = this.target;
    // unbind may run once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addToMarketLine = null;
    target.marketSwitch = null;
    target.availableForSale = null;

    ((CompoundButton) view7f090301).setOnCheckedChangeListener(null);
    view7f090301 = null;
    view7f090020.setOnClickListener(null);
    view7f090020 = null;
  }
}
